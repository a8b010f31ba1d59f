/*
 * Keeps a cache of devices and channels, keyed by address, for every interface in a properties
 * file, and sends value writes and paramset reads to the interface that reported each address. The
 * constructor builds one XML-RPC client per interface; initBidCosCache fills the cache with a
 * listDevices call to each, and the IBackendApi callbacks received after registerClients keep it
 * current. The three address maps are guarded by this object's monitor, while the interface map is
 * written only in the constructor. Value events are passed on synchronously to the listeners added
 * through addEventListener, in the order they were added.
 */
package de.eq3.ccu.bidcos.dispatcher;

import de.eq3.cbcs.legacy.bidcos.rpc.IBackendApi;
import de.eq3.cbcs.legacy.bidcos.rpc.VertxRpcFactory;
import de.eq3.cbcs.legacy.bidcos.rpc.objects.DeviceDescription;
import de.eq3.cbcs.legacy.bidcos.rpc.objects.Paramset;
import de.eq3.cbcs.legacy.bidcos.rpc.objects.ParamsetDescription;
import de.eq3.cbcs.legacy.communication.rpc.RpcException;
import de.eq3.cbcs.legacy.communication.rpc.RpcType;
import de.eq3.cbcs.legacy.communication.rpc.internal.rpc.RpcRequest;
import de.eq3.ccu.virtualdevice.service.internal.rega.IRegaServer;
import de.eq3.lib.util.Eq3Logger;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The link to the radio interface daemons of the interfaces list (interface id = XML-RPC URL):
 * registers the /bidcos callback URL at each, keeps a cache of their devices and the VALUES
 * paramset descriptions of their channels, serves their callbacks (IBackendApi) and hands their
 * events to the listeners.
 */
public class BidCosRpcDispatcher implements IBackendApi {
    private static Eq3Logger log = new Eq3Logger(BidCosRpcDispatcher.class);

    private static final String PARAMSET_KEY_VALUES = "VALUES";

    /**
     * Interface id to RPC client. It is filled only by the constructor, so later unsynchronized
     * reads see a fixed map; iteration follows insertion order, which is the order of
     * stringPropertyNames, not file order.
     */
    private final Map<String, IRegaServer> interfaces = new LinkedHashMap<String, IRegaServer>();
    /**
     * Address to description. addDevices and removeDevices always write this map and interfaceIds
     * together, so an address is in both or in neither; valuesDescriptions holds only the subset
     * of channels whose VALUES fetch succeeded.
     */
    private final Map<String, DeviceDescription> descriptions = new LinkedHashMap<String, DeviceDescription>();
    private final Map<String, String> interfaceIds = new LinkedHashMap<String, String>();
    private final Map<String, ParamsetDescription> valuesDescriptions = new LinkedHashMap<String, ParamsetDescription>();
    /**
     * Copy-on-write, so event can iterate while listeners are being added without holding a lock.
     */
    private final List<IBidCosEventListener> listeners = new CopyOnWriteArrayList<IBidCosEventListener>();

    /**
     * Reads the interfaces list; without a list there are no interfaces.
     */
    public BidCosRpcDispatcher(String interfacesListPath, String encoding) throws IOException {
        // A null path leaves the interface map empty: initBidCosCache and registerClients then do
        // nothing, and setValue or getParamset throw for every address.
        if (interfacesListPath == null) {
            log.info("No interfaces list configured");
            return;
        }
        Properties list = new Properties();
        // The stream is closed by try-with-resources; a missing or unreadable file throws
        // IOException out of the constructor.
        try (InputStream in = new FileInputStream(interfacesListPath)) {
            list.load(in);
        }
        // Each property key becomes an interface id and its value the URL of that interface's
        // client; for example, a line "RF=<url>" gives the id "RF".
        for (String interfaceId : list.stringPropertyNames()) {
            interfaces.put(interfaceId, VertxRpcFactory.httpClient(RpcType.XmlRpc, IRegaServer.class, list.getProperty(interfaceId), encoding));
        }
    }

    public void addEventListener(IBidCosEventListener listener) {
        listeners.add(listener);
    }

    /**
     * Fills the cache with the devices of every reachable interface.
     */
    public void initBidCosCache() {
        // A failure is logged per interface and the loop goes on, so one unreachable interface
        // leaves only its own devices out of the cache.
        for (Map.Entry<String, IRegaServer> bidCosInterface : interfaces.entrySet()) {
            try {
                addDevices(bidCosInterface.getKey(), bidCosInterface.getValue().listDevices());
            } catch (RpcException e) {
                log.error("Cannot list the devices of " + bidCosInterface.getKey(), e);
            }
        }
    }

    /**
     * Registers the callback URL at every interface; one that cannot be reached is skipped.
     */
    public void registerClients(String callbackUrl) {
        for (Map.Entry<String, IRegaServer> bidCosInterface : interfaces.entrySet()) {
            try {
                // The map key is sent as the id. The callbacks look interfaces up by the
                // interfaceId they receive, so it must match this key.
                bidCosInterface.getValue().registerCallback(callbackUrl, bidCosInterface.getKey());
                log.info("Registered " + callbackUrl + " at " + bidCosInterface.getKey());
            } catch (RpcException e) {
                log.error("Cannot register at " + bidCosInterface.getKey(), e);
            }
        }
    }

    private void addDevices(String interfaceId, DeviceDescription[] deviceDescriptions) {
        // Null when a callback names an interface that is not in the list; the devices are then
        // still cached, but without VALUES descriptions.
        IRegaServer bidCosInterface = interfaces.get(interfaceId);
        for (DeviceDescription description : deviceDescriptions) {
            ParamsetDescription valuesDescription = null;
            // Only addresses containing ":" are treated as channels and get a VALUES description;
            // for "ABC0001" and "ABC0001:1", only the second is fetched.
            if (bidCosInterface != null && description.getAddress().contains(":")) {
                try {
                    // This remote call runs outside the lock, so readers of the cache are not
                    // blocked by a slow interface.
                    valuesDescription = bidCosInterface.getParamsetDescription(description.getAddress(), PARAMSET_KEY_VALUES);
                } catch (RpcException e) {
                    log.error("No VALUES description of " + description.getAddress(), e);
                }
            }
            // The lock covers one device at a time, so the maps always agree per address.
            // Re-adding an address overwrites its entries, but keeps an older VALUES description
            // when the new fetch failed.
            synchronized (this) {
                descriptions.put(description.getAddress(), description);
                interfaceIds.put(description.getAddress(), interfaceId);
                if (valuesDescription != null) {
                    valuesDescriptions.put(description.getAddress(), valuesDescription);
                }
            }
        }
    }

    /**
     * Unknown addresses are ignored.
     */
    private synchronized void removeDevices(String[] addresses) {
        for (String address : addresses) {
            descriptions.remove(address);
            interfaceIds.remove(address);
            valuesDescriptions.remove(address);
        }
    }

    /**
     * The device or channel descriptions of all interfaces.
     */
    public synchronized List<DeviceDescription> getDeviceDescriptions() {
        // Returns a copy, so callers can iterate without the lock. The order is that of first
        // insertion, because a LinkedHashMap keeps an overwritten key in its old position.
        return new ArrayList<DeviceDescription>(descriptions.values());
    }

    public synchronized DeviceDescription getDeviceDescription(String address) {
        return descriptions.get(address);
    }

    /**
     * The VALUES paramset description of a channel, or null.
     */
    public synchronized ParamsetDescription getValuesDescription(String address) {
        return valuesDescriptions.get(address);
    }

    /**
     * The id of the interface that holds the address, or null.
     */
    public synchronized String getInterfaceId(String address) {
        return interfaceIds.get(address);
    }

    private IRegaServer getInterface(String address) {
        String interfaceId = getInterfaceId(address);
        if (interfaceId == null) {
            // RpcException is unchecked here (no throws clause), so setValue and getParamset pass
            // it on to their callers.
            throw new RpcException("No interface holds " + address);
        }
        return interfaces.get(interfaceId);
    }

    /**
     * Sets a value of a channel at the interface that holds it.
     */
    public void setValue(String address, String valueKey, Object value) {
        getInterface(address).setValue(address, valueKey, value);
    }

    /**
     * Reads a paramset of a channel from the interface that holds it.
     */
    public Paramset getParamset(String address, String paramsetKey) {
        return getInterface(address).getParamset(address, paramsetKey);
    }

    @Override
    public void event(String interfaceId, String address, String valueKey, Object value) {
        // Runs on the caller's thread; a listener that throws stops the remaining listeners and
        // propagates to the interface's callback.
        for (IBidCosEventListener listener : listeners) {
            listener.event(interfaceId, address, valueKey, value);
        }
    }

    @Override
    public synchronized DeviceDescription[] listDevices(String interfaceId) {
        List<DeviceDescription> known = new ArrayList<DeviceDescription>();
        // Lists cached addresses whose stored interface id equals the argument, in cache order; an
        // unknown id gives an empty array.
        for (Map.Entry<String, String> address : interfaceIds.entrySet()) {
            if (address.getValue().equals(interfaceId)) {
                known.add(descriptions.get(address.getKey()));
            }
        }
        return known.toArray(new DeviceDescription[known.size()]);
    }

    @Override
    public void newDevices(String interfaceId, DeviceDescription[] deviceDescriptions) {
        addDevices(interfaceId, deviceDescriptions);
    }

    @Override
    public void deleteDevices(String interfaceId, String[] addresses) {
        // The interface id is not checked: the addresses are removed from the cache whichever
        // interface they belong to.
        removeDevices(addresses);
    }

    /**
     * Reads the device description again from its interface.
     */
    @Override
    public void updateDevice(String interfaceId, String address, int hint) {
        // The hint is ignored; the device is always read again, together with its children.
        readdedDevice(interfaceId, new String[] { address });
    }

    @Override
    public void replaceDevice(String interfaceId, String oldDevice, String newDevice) {
        // The children are removed first, because once the old description is gone its list of
        // children can no longer be read. For example, old "A" with children "A:0" and "A:1"
        // removes "A:0", "A:1", then "A".
        DeviceDescription old = getDeviceDescription(oldDevice);
        if (old != null && old.getChildren() != null) {
            removeDevices(old.getChildren());
        }
        removeDevices(new String[] { oldDevice });
        readdedDevice(interfaceId, new String[] { newDevice });
    }

    /**
     * Reads the descriptions of the devices and their channels again from their interface.
     */
    @Override
    public void readdedDevice(String interfaceId, String[] addresses) {
        // An unknown interface id makes this a no-op.
        IRegaServer bidCosInterface = interfaces.get(interfaceId);
        if (bidCosInterface == null) {
            return;
        }
        // All descriptions are read before the cache changes: the device, then each of its
        // children. An RpcException from any read propagates, and nothing from this call is
        // cached.
        List<DeviceDescription> read = new ArrayList<DeviceDescription>();
        for (String address : addresses) {
            DeviceDescription description = bidCosInterface.getDeviceDescription(address);
            read.add(description);
            if (description.getChildren() != null) {
                for (String child : description.getChildren()) {
                    read.add(bidCosInterface.getDeviceDescription(child));
                }
            }
        }
        // addDevices then fetches the VALUES descriptions for the channels among them.
        addDevices(interfaceId, read.toArray(new DeviceDescription[read.size()]));
    }

    /**
     * Not reached: the RPC layer serves system.multicall itself, calling the methods one by one.
     */
    @Override
    public Object[] multicall(RpcRequest[] requests) {
        throw new RpcException("system.multicall is served by the RPC layer");
    }

    @Override
    public void firmwareUpdateStatusChanged(String interfaceId, String address, int status) {
        // Only logged; the cache is left unchanged.
        log.info("Firmware update status of " + address + " at " + interfaceId + ": " + status);
    }
}
