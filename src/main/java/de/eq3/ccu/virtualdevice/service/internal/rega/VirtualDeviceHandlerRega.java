/*
 * Implements the RPC interface the logic layer calls for virtual devices, backed by the shared
 * VirtualDeviceHolder. A registration maps an interface id to a callback URL and an XML-RPC
 * client. Each outgoing notification (new devices, deletions, events, full updates) becomes a
 * BackendCommand placed in shared data and announced to the worker by id. Values written by the
 * logic layer are stored in the channel, sent back as events to every registered callback and
 * passed to the holder's listeners. Deleting a device also notifies this class's own listeners.
 */
package de.eq3.ccu.virtualdevice.service.internal.rega;

import de.eq3.cbcs.legacy.bidcos.rpc.VertxRpcFactory;
import de.eq3.cbcs.legacy.bidcos.rpc.objects.DeviceDescription;
import de.eq3.cbcs.legacy.bidcos.rpc.objects.Paramset;
import de.eq3.cbcs.legacy.bidcos.rpc.objects.ParamsetDescription;
import de.eq3.cbcs.legacy.communication.rpc.RpcException;
import de.eq3.cbcs.legacy.communication.rpc.RpcMethod;
import de.eq3.cbcs.legacy.communication.rpc.RpcStruct;
import de.eq3.cbcs.legacy.communication.rpc.RpcType;
import de.eq3.ccu.server.internal.Constants;
import de.eq3.ccu.server.internal.HMServerConfiguration;
import de.eq3.ccu.virtualdevice.service.IVirtualDeviceEventListener;
import de.eq3.ccu.virtualdevice.service.VirtualDeviceHolder;
import de.eq3.ccu.virtualdevice.service.internal.VirtualChannel;
import de.eq3.ccu.virtualdevice.service.internal.VirtualDevice;
import de.eq3.lib.util.Eq3Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.vertx.java.core.Vertx;
import org.vertx.java.core.json.JsonObject;

/**
 * The /groups service: shows the virtual devices of the holder to the logic layer. The logic
 * layer registers its callback with init; every change is pushed to each registered callback
 * through the BackendWorker. The callbacks are kept in the handler file (interface id = URL).
 */
public class VirtualDeviceHandlerRega implements IRegaServer {
    private static Eq3Logger log = new Eq3Logger(VirtualDeviceHandlerRega.class);

    private final VirtualDeviceHolder virtualDeviceHolder;
    private final Vertx vertx;
    private final String handlerFilePath;
    /**
     * Both maps are keyed by interface id and changed together under this object's lock.
     * callbackUrls is what gets saved to the handler file; regaClients is what commands are sent
     * to.
     */
    private final Map<String, String> callbackUrls = new LinkedHashMap<String, String>();
    private final Map<String, IRegaClient> regaClients = new LinkedHashMap<String, IRegaClient>();
    /**
     * These listeners are notified only from deleteDevice. They are separate from the holder's
     * value-change listeners.
     */
    private final List<IVirtualDeviceEventListener> listeners = new CopyOnWriteArrayList<IVirtualDeviceEventListener>();

    public VirtualDeviceHandlerRega(HMServerConfiguration configuration, VirtualDeviceHolder virtualDeviceHolder, Vertx vertx) {
        this.virtualDeviceHolder = virtualDeviceHolder;
        this.vertx = vertx;
        // A null configuration selects the default handler file path.
        this.handlerFilePath = configuration != null ? configuration.getHandlerFilePath() : Constants.DEFAULT_HANDLER_FILE_PATH;
    }

    public void addVirtualDeviceListener(IVirtualDeviceEventListener listener) {
        listeners.add(listener);
    }

    /**
     * Registers again every callback of the handler file and pushes the devices to it.
     */
    public void initFromHandlerFile() throws IOException {
        File file = new File(handlerFilePath);
        // A missing handler file means there are no earlier registrations to restore.
        if (!file.exists()) {
            return;
        }
        Properties handlers = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            handlers.load(in);
        }
        for (String interfaceId : handlers.stringPropertyNames()) {
            // Each restored registration receives a full device update, just as a new init would.
            addClient(interfaceId, handlers.getProperty(interfaceId));
        }
    }

    /**
     * Adds the device to the holder and announces it to the logic layer.
     */
    public void createVirtualDevice(VirtualDevice virtualDevice) {
        // The device enters the holder before any command is queued, so later lookups through this
        // service already find it.
        virtualDeviceHolder.addVirtualDevice(virtualDevice);
        List<DeviceDescription> descriptions = getDescriptions(virtualDevice);
        for (Map.Entry<String, IRegaClient> client : getClients().entrySet()) {
            // Each client gets the device and all of its channels in one newDevices command, then
            // a setReadyConfig for the device address, queued in that order.
            send(new BackendNewDevicesCommand(client.getValue(), client.getKey(), null,
                    descriptions.toArray(new DeviceDescription[descriptions.size()])));
            send(new BackendSetReadyCommand(client.getValue(), client.getKey(), null, virtualDevice.getDeviceDescription().getAddress()));
        }
    }

    /**
     * Removes the device from the holder and from the logic layer.
     */
    public void deleteVirtualDevice(String address) {
        // The holder resolves a channel address to its device as well, so passing a channel
        // address deletes the whole device.
        VirtualDevice virtualDevice = virtualDeviceHolder.getVirtualDevice(address);
        if (virtualDevice == null) {
            return;
        }
        virtualDeviceHolder.removeVirtualDevice(virtualDevice);
        // The device and channel addresses go out together in one deleteDevices command per
        // client.
        List<String> addresses = new ArrayList<String>();
        for (DeviceDescription description : getDescriptions(virtualDevice)) {
            addresses.add(description.getAddress());
        }
        for (Map.Entry<String, IRegaClient> client : getClients().entrySet()) {
            send(new BackendDeleteDeviceCommand(client.getValue(), client.getKey(), null, addresses.toArray(new String[addresses.size()])));
        }
    }

    /**
     * Tells the logic layer of a value that changed on this side.
     */
    public void sendEvent(String address, String valueKey, Object value) {
        for (Map.Entry<String, IRegaClient> client : getClients().entrySet()) {
            // Every registered client gets the event, whichever one caused the change.
            send(new BackendEventCommand(client.getValue(), client.getKey(), null, address, valueKey, value));
        }
    }

    /**
     * An empty interface id removes the callbacks with that URL.
     */
    @Override
    public void registerCallback(String callbackUrl, String interfaceId) {
        log.info("init " + callbackUrl + " " + interfaceId);
        // Unregistration matches by URL, so a URL registered under several ids is removed from all
        // of them. The key set is copied first because entries are removed during the loop.
        if (interfaceId == null || interfaceId.isEmpty()) {
            synchronized (this) {
                for (String registeredId : new ArrayList<String>(callbackUrls.keySet())) {
                    if (callbackUrls.get(registeredId).equals(callbackUrl)) {
                        callbackUrls.remove(registeredId);
                        regaClients.remove(registeredId);
                    }
                }
            }
        } else {
            addClient(interfaceId, callbackUrl);
        }
        // The file is rewritten after both registration and removal, so it matches callbackUrls.
        saveHandlerFile();
    }

    private void addClient(String interfaceId, String callbackUrl) {
        // The client is built outside the lock. A repeated init with the same id replaces the
        // earlier URL and client.
        IRegaClient client = VertxRpcFactory.httpClient(RpcType.XmlRpc, IRegaClient.class, callbackUrl, Constants.ISO_8859_1);
        synchronized (this) {
            callbackUrls.put(interfaceId, callbackUrl);
            regaClients.put(interfaceId, client);
        }
        // Every new or renewed registration gets the holder's full current device list.
        send(new BackendUpdateDevicesCommand(client, interfaceId, null, virtualDeviceHolder.getVirtualDevices()));
    }

    private synchronized Map<String, IRegaClient> getClients() {
        // Returns a copy, so callers loop and queue commands without holding the lock. A
        // registration made after the copy misses that notification.
        return new LinkedHashMap<String, IRegaClient>(regaClients);
    }

    private void saveHandlerFile() {
        Properties handlers = new Properties();
        synchronized (this) {
            // The snapshot is taken under the lock; the file write itself happens outside it.
            handlers.putAll(callbackUrls);
        }
        // FileOutputStream truncates the file, so each save replaces it completely. A write
        // failure is only logged, and the in-memory registrations stay.
        try (OutputStream out = new FileOutputStream(handlerFilePath)) {
            handlers.store(out, "logic layer callbacks: interface id = URL");
        } catch (IOException e) {
            log.error("Cannot write the handler file " + handlerFilePath, e);
        }
    }

    /**
     * Hands the command to the BackendWorker: stored in the shared map under an id, the id sent
     * to the worker.
     */
    private void send(BackendCommand command) {
        // A random UUID per command stops concurrent commands from overwriting each other in the
        // shared map. The command is stored before its id is sent, so it is already in the map
        // when the message goes out.
        String commandId = UUID.randomUUID().toString();
        vertx.sharedData().<String, BackendCommand> getMap("HM_BACKEND_COMMANDS").put(commandId, command);
        vertx.eventBus().send("HM_BACKEND_WORKER", new JsonObject().putString(BackendCommand.COMMAND_ID, commandId));
    }

    private static List<DeviceDescription> getDescriptions(VirtualDevice virtualDevice) {
        List<DeviceDescription> descriptions = new ArrayList<DeviceDescription>();
        // The device comes first, then its channels in list order, so in newDevices and
        // listDevices a device description always comes before its children.
        descriptions.add(virtualDevice.getDeviceDescription());
        for (VirtualChannel channel : virtualDevice.getChannels()) {
            descriptions.add(channel.getDeviceDescription());
        }
        return descriptions;
    }

    private VirtualDevice getDevice(String address) {
        VirtualDevice virtualDevice = virtualDeviceHolder.getVirtualDevice(address);
        if (virtualDevice == null) {
            throw new RpcException("Unknown device " + address);
        }
        return virtualDevice;
    }

    private VirtualChannel getChannel(String address) {
        // getDevice first throws for an unknown device. The channel lookup then needs the exact
        // channel address, so a plain device address fails here with "Unknown channel".
        VirtualChannel channel = getDevice(address).getVirtualChannel(address);
        if (channel == null) {
            throw new RpcException("Unknown channel " + address);
        }
        return channel;
    }

    @Override
    public ParamsetDescription getParamsetDescription(String address, String paramsetType) {
        // An address without ":" is treated as a device address. Once the device is known to
        // exist, it gets an empty description, since only channels hold paramsets here.
        if (!address.contains(":")) {
            getDevice(address);
            return new ParamsetDescription(new RpcStruct());
        }
        ParamsetDescription description = getChannel(address).getParamsetDescription(paramsetType);
        if (description == null) {
            throw new RpcException("Unknown paramset " + paramsetType + " of " + address);
        }
        return description;
    }

    @Override
    public Object[] getLinks(String address, Integer flags) {
        // Virtual devices have no links, so the list is always empty, and addLink and removeLink
        // refuse with an RpcException.
        return new Object[0];
    }

    @Override
    public void addLink(String sender, String receiver, String name, String description) {
        throw new RpcException("Virtual devices have no links");
    }

    @Override
    public void removeLink(String sender, String receiver) {
        throw new RpcException("Virtual devices have no links");
    }

    @Override
    public DeviceDescription getDeviceDescription(String address) {
        VirtualDevice virtualDevice = getDevice(address);
        // getDevice runs first, so an unknown address fails with "Unknown device" for both device
        // and channel addresses.
        return address.contains(":") ? getChannel(address).getDeviceDescription() : virtualDevice.getDeviceDescription();
    }

    @Override
    public String getParamsetId(String address, String paramsetType) {
        // Example: a channel of type "DIMMER" asked for "MASTER" gets "DIMMER_MASTER".
        return getDeviceDescription(address).getType() + "_" + paramsetType;
    }

    @Override
    public Paramset getParamset(String address, String paramsetType) {
        if (!address.contains(":")) {
            getDevice(address);
            return new Paramset(new RpcStruct());
        }
        // The channel returns a copy, so the caller cannot change the stored values through the
        // returned Paramset.
        RpcStruct paramset = getChannel(address).getParamset(paramsetType);
        if (paramset == null) {
            throw new RpcException("Unknown paramset " + paramsetType + " of " + address);
        }
        return new Paramset(paramset);
    }

    /**
     * The channel acts on the values; VALUES changes go back to the logic layer as events.
     */
    @Override
    public void putParamset(String address, String paramsetType, RpcStruct paramset) {
        // The channel stores the values and may act on them first; only afterwards are the logic
        // layer and holder listeners told, one event per key in the struct. MASTER writes produce
        // no events.
        VirtualDevice virtualDevice = getDevice(address);
        getChannel(address).putParamset(paramsetType, paramset);
        if (VirtualDevice.PARAMSET_KEY_VALUES.equals(paramsetType)) {
            for (Map.Entry<String, Object> value : paramset.entrySet()) {
                valueChanged(virtualDevice, address, value.getKey(), value.getValue());
            }
        }
    }

    private void valueChanged(VirtualDevice virtualDevice, String address, String valueKey, Object value) {
        sendEvent(address, valueKey, value);
        virtualDeviceHolder.fireValueChanged(virtualDevice, address, valueKey, value);
    }

    @Override
    public String systemMethodHelp(String methodName) {
        return "";
    }

    @Override
    public String[] systemListMethods() {
        List<String> names = new ArrayList<String>();
        // Collects the RPC names from the RpcMethod annotations on IRegaServer's public methods,
        // in whatever order reflection returns them.
        for (Method method : IRegaServer.class.getMethods()) {
            names.add(method.getAnnotation(RpcMethod.class).value());
        }
        return names.toArray(new String[names.size()]);
    }

    @Override
    public DeviceDescription[] listDevices() {
        List<DeviceDescription> descriptions = new ArrayList<DeviceDescription>();
        for (VirtualDevice virtualDevice : virtualDeviceHolder.getVirtualDevices()) {
            descriptions.addAll(getDescriptions(virtualDevice));
        }
        return descriptions.toArray(new DeviceDescription[descriptions.size()]);
    }

    @Override
    public Object getValue(String address, String valueKey) {
        // Reads a copy of VALUES. A key that was never set throws instead of returning null.
        RpcStruct values = getChannel(address).getParamset(VirtualDevice.PARAMSET_KEY_VALUES);
        if (values == null || !values.containsKey(valueKey)) {
            throw new RpcException("Unknown value " + valueKey + " of " + address);
        }
        return values.get(valueKey);
    }

    @Override
    public void setValue(String address, String valueKey, Object value) {
        VirtualDevice virtualDevice = getDevice(address);
        // Called only so an unknown channel fails with "Unknown channel"; VirtualDevice.setValue
        // would otherwise skip an unknown address without error.
        getChannel(address);
        // Unlike putParamset, this stores the value without the channel acting on it, then still
        // sends the event and notifies the holder's listeners.
        virtualDevice.setValue(value, address, valueKey);
        valueChanged(virtualDevice, address, valueKey, value);
    }

    @Override
    public boolean reportValueUsage(String address, String valueKey, int reference) {
        RpcStruct values = getChannel(address).getParamset(VirtualDevice.PARAMSET_KEY_VALUES);
        // True exactly when the VALUES paramset holds the key; the reference argument is not used.
        return values != null && values.containsKey(valueKey);
    }

    @Override
    public boolean replaceDevice(String oldAddress, String newAddress) {
        return false;
    }

    @Override
    public DeviceDescription[] listReplaceableDevices(String address) {
        return new DeviceDescription[0];
    }

    /**
     * Deletes the device and tells the listeners, which remove what stands behind it.
     */
    @Override
    public void deleteDevice(String address, Integer flags) {
        // The device is looked up first, so an unknown address throws before anything is removed
        // or any listener is called. Listeners receive this same object after it has left the
        // holder.
        VirtualDevice virtualDevice = getDevice(address);
        deleteVirtualDevice(address);
        for (IVirtualDeviceEventListener listener : listeners) {
            listener.deviceDeleted(virtualDevice);
        }
    }
}
