package standin;

import de.eq3.cbcs.legacy.bidcos.rpc.IBackendApi;
import de.eq3.cbcs.legacy.bidcos.rpc.VertxRpcFactory;
import de.eq3.cbcs.legacy.bidcos.rpc.objects.DeviceDescription;
import de.eq3.cbcs.legacy.bidcos.rpc.objects.Paramset;
import de.eq3.cbcs.legacy.bidcos.rpc.objects.ParamsetDescription;
import de.eq3.cbcs.legacy.communication.rpc.RpcException;
import de.eq3.cbcs.legacy.communication.rpc.RpcStruct;
import de.eq3.cbcs.legacy.communication.rpc.RpcType;
import de.eq3.ccu.virtualdevice.service.internal.rega.IRegaServer;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for a radio interface daemon (a device daemon), not part of the product.
 *
 * PORT DEVICEFILE: an XML-RPC server on 127.0.0.1:PORT holding the devices of the file, one per
 * line: "ADDRESS TYPE" for a device, "ADDRESS:N TYPE KEY=VALUE ..." for a channel and its values.
 * init(url, interfaceId) registers a callback; every value change, by setValue, putParamset or a
 * line "ADDRESS:N KEY VALUE" typed on standard input, is sent to each callback as event.
 */
public class InterfaceDaemonStandIn implements IRegaServer {

    private final Map<String, DeviceDescription> devices = new LinkedHashMap<String, DeviceDescription>();
    private final Map<String, RpcStruct> values = new LinkedHashMap<String, RpcStruct>();
    private final Map<String, String> callbacks = new LinkedHashMap<String, String>();
    private final ExecutorService eventSender = Executors.newSingleThreadExecutor();

    public InterfaceDaemonStandIn(String deviceFile) throws IOException {
        try (BufferedReader reader = new BufferedReader(new FileReader(deviceFile))) {
            for (String line; (line = reader.readLine()) != null;) {
                String[] words = line.trim().split("\\s+");
                if (words.length < 2 || words[0].startsWith("#")) {
                    continue;
                }
                DeviceDescription description = new DeviceDescription();
                description.setAddress(words[0]);
                description.setType(words[1]);
                description.setFlags(1);
                int colon = words[0].indexOf(':');
                if (colon < 0) {
                    description.setChildren(new String[0]);
                } else {
                    DeviceDescription parent = devices.get(words[0].substring(0, colon));
                    description.setParent(parent.getAddress());
                    description.setParentType(parent.getType());
                    List<String> children = new ArrayList<String>(Arrays.asList(parent.getChildren()));
                    children.add(words[0]);
                    parent.setChildren(children.toArray(new String[children.size()]));
                    RpcStruct channelValues = new RpcStruct();
                    for (int i = 2; i < words.length; i++) {
                        String[] keyValue = words[i].split("=", 2);
                        channelValues.put(keyValue[0], RpcStandInServer.parseValue(keyValue[1]));
                    }
                    values.put(words[0], channelValues);
                }
                devices.put(words[0], description);
            }
        }
    }

    private DeviceDescription device(String address) {
        DeviceDescription description = devices.get(address);
        if (description == null) {
            throw new RpcException("Unknown device " + address);
        }
        return description;
    }

    private synchronized RpcStruct channelValues(String address) {
        device(address);
        RpcStruct channelValues = values.get(address);
        return channelValues == null ? new RpcStruct() : channelValues;
    }

    @Override
    public synchronized void registerCallback(String callbackUrl, String interfaceId) {
        System.out.println("init " + callbackUrl + " " + interfaceId);
        if (interfaceId == null || interfaceId.isEmpty()) {
            callbacks.remove(callbackUrl);
        } else {
            callbacks.put(callbackUrl, interfaceId);
        }
    }

    @Override
    public DeviceDescription[] listDevices() {
        return devices.values().toArray(new DeviceDescription[devices.size()]);
    }

    @Override
    public DeviceDescription getDeviceDescription(String address) {
        return device(address);
    }

    /**
     * VALUES: a description of each value by its type; MASTER: none.
     */
    @Override
    public ParamsetDescription getParamsetDescription(String address, String paramsetType) {
        RpcStruct description = new RpcStruct();
        if ("VALUES".equals(paramsetType)) {
            for (Map.Entry<String, Object> value : channelValues(address).entrySet()) {
                RpcStruct parameter = new RpcStruct();
                Object v = value.getValue();
                parameter.put("ID", value.getKey());
                parameter.put("TYPE", v instanceof Double ? "FLOAT" : v instanceof Integer ? "INTEGER" : v instanceof Boolean ? "BOOL" : "STRING");
                parameter.put("OPERATIONS", 7);
                parameter.put("DEFAULT", v);
                description.put(value.getKey(), parameter);
            }
        }
        return new ParamsetDescription(description);
    }

    @Override
    public Paramset getParamset(String address, String paramsetType) {
        return new Paramset("VALUES".equals(paramsetType) ? new RpcStruct(channelValues(address)) : new RpcStruct());
    }

    @Override
    public void putParamset(String address, String paramsetType, RpcStruct paramset) {
        for (Map.Entry<String, Object> value : paramset.entrySet()) {
            setValue(address, value.getKey(), value.getValue());
        }
    }

    @Override
    public Object getValue(String address, String valueKey) {
        return channelValues(address).get(valueKey);
    }

    @Override
    public synchronized void setValue(final String address, final String valueKey, final Object value) {
        RpcStruct channelValues = channelValues(address);
        channelValues.put(valueKey, value);
        values.put(address, channelValues);
        System.out.println("set " + address + " " + valueKey + "=" + value);
        for (final Map.Entry<String, String> callback : callbacks.entrySet()) {
            eventSender.execute(() -> {
                try {
                    VertxRpcFactory.httpClient(RpcType.XmlRpc, IBackendApi.class, callback.getKey(), "ISO-8859-1")
                            .event(callback.getValue(), address, valueKey, value);
                } catch (RpcException e) {
                    System.out.println("event to " + callback.getKey() + " failed: " + e.getMessage());
                }
            });
        }
    }

    @Override
    public String getParamsetId(String address, String paramsetType) {
        return device(address).getType() + "_" + paramsetType;
    }

    @Override
    public Object[] getLinks(String address, Integer flags) {
        // Every address and flags value gets an empty list, so no direct links are ever reported,
        // and addLink and removeLink below refuse with an RpcException, where a real interface
        // daemon keeps and lists the links between its devices.
        return new Object[0];
    }

    @Override
    public void addLink(String sender, String receiver, String name, String description) {
        throw new RpcException("not supported by the stand-in");
    }

    @Override
    public void removeLink(String sender, String receiver) {
        throw new RpcException("not supported by the stand-in");
    }

    /**
     * Both introspection calls answer nothing here: empty help text for any method name and an
     * empty method list, where a real interface daemon names and describes the methods it serves.
     */
    @Override
    public String systemMethodHelp(String methodName) {
        return "";
    }

    @Override
    public String[] systemListMethods() {
        return new String[0];
    }

    @Override
    public boolean reportValueUsage(String address, String valueKey, int reference) {
        return true;
    }

    /**
     * Devices can be neither replaced nor deleted, unlike on a real interface daemon:
     * replaceDevice gives false for any pair, listReplaceableDevices an empty array and
     * deleteDevice throws, so the device list stays as the constructor read it from the file.
     */
    @Override
    public boolean replaceDevice(String oldAddress, String newAddress) {
        return false;
    }

    @Override
    public DeviceDescription[] listReplaceableDevices(String address) {
        return new DeviceDescription[0];
    }

    @Override
    public void deleteDevice(String address, Integer flags) {
        throw new RpcException("not supported by the stand-in");
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.out.println("usage: PORT DEVICEFILE");
            return;
        }
        InterfaceDaemonStandIn daemon = new InterfaceDaemonStandIn(args[1]);
        RpcStandInServer.serve(Integer.parseInt(args[0]), daemon, "ISO-8859-1");
        System.out.println("interface daemon stand-in listening on http://127.0.0.1:" + args[0] + "/ with " + daemon.devices.keySet());
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = console.readLine()) != null;) {
            String[] words = line.trim().split("\\s+");
            if (words.length == 3) {
                try {
                    daemon.setValue(words[0], words[1], RpcStandInServer.parseValue(words[2]));
                } catch (RpcException e) {
                    System.out.println(e.getMessage());
                }
            }
        }
    }
}
