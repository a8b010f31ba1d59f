package standin;

import de.eq3.cbcs.legacy.bidcos.rpc.objects.DeviceDescription;
import de.eq3.cbcs.legacy.communication.rpc.internal.rpc.CachedAnnotationAwareReflectiveAccess;
import de.eq3.ccu.virtualdevice.service.internal.rega.IRegaClient;
import de.eq3.ccu.virtualdevice.service.internal.rega.IRegaServer;
import de.eq3.cbcs.legacy.bidcos.rpc.VertxRpcFactory;
import de.eq3.cbcs.legacy.communication.rpc.RpcMethod;
import de.eq3.cbcs.legacy.communication.rpc.RpcType;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the logic layer (a host program), not part of the product.
 *
 * serve PORT: an XML-RPC server on 127.0.0.1:PORT answering the IRegaClient callbacks; it keeps
 * the devices it was given per interface id and prints each call.
 *
 * call URL METHOD ARGS...: calls a method of IRegaServer (init, setValue, putParamset,
 * getParamset, listDevices, ...) on a /groups URL and prints the result; ARGS are read by
 * RpcStandInServer.parseValue, e.g. "call http://127.0.0.1:9292/groups setValue OL-x:1 LEVEL 0.5".
 */
public class LogicLayerStandIn implements IRegaClient {

    private final Map<String, Map<String, DeviceDescription>> devices = new LinkedHashMap<String, Map<String, DeviceDescription>>();

    private synchronized Map<String, DeviceDescription> devicesOf(String interfaceId) {
        Map<String, DeviceDescription> known = devices.get(interfaceId);
        if (known == null) {
            known = new LinkedHashMap<String, DeviceDescription>();
            devices.put(interfaceId, known);
        }
        return known;
    }

    @Override
    public synchronized DeviceDescription[] listDevices(String interfaceId) {
        System.out.println("listDevices " + interfaceId);
        return devicesOf(interfaceId).values().toArray(new DeviceDescription[0]);
    }

    @Override
    public synchronized void newDevices(String interfaceId, DeviceDescription[] deviceDescriptions) {
        System.out.println("newDevices " + interfaceId + " " + Arrays.toString(deviceDescriptions));
        for (DeviceDescription description : deviceDescriptions) {
            devicesOf(interfaceId).put(description.getAddress(), description);
        }
    }

    @Override
    public synchronized void deleteDevices(String interfaceId, String[] addresses) {
        System.out.println("deleteDevices " + interfaceId + " " + Arrays.toString(addresses));
        devicesOf(interfaceId).keySet().removeAll(Arrays.asList(addresses));
    }

    @Override
    public void event(String interfaceId, String address, String valueKey, Object value) {
        System.out.println("event " + interfaceId + " " + address + " " + valueKey + "=" + value);
    }

    @Override
    public void setReadyConfig(String interfaceId, String address) {
        System.out.println("setReadyConfig " + interfaceId + " " + address);
    }

    public static void main(String[] args) throws Exception {
        if (args.length >= 2 && args[0].equals("serve")) {
            RpcStandInServer.serve(Integer.parseInt(args[1]), new LogicLayerStandIn(), "ISO-8859-1");
            System.out.println("logic layer stand-in listening on http://127.0.0.1:" + args[1] + "/");
        } else if (args.length >= 3 && args[0].equals("call")) {
            IRegaServer groups = VertxRpcFactory.httpClient(RpcType.XmlRpc, IRegaServer.class, args[1], "ISO-8859-1");
            Object[] words = Arrays.copyOfRange(args, 3, args.length);
            CachedAnnotationAwareReflectiveAccess access = new CachedAnnotationAwareReflectiveAccess();
            for (Method method : IRegaServer.class.getMethods()) {
                if (method.getAnnotation(RpcMethod.class).value().equals(args[2]) && method.getParameterCount() == words.length) {
                    Object[] params = new Object[words.length];
                    for (int i = 0; i < words.length; i++) {
                        params[i] = access.fromRpcValue(RpcStandInServer.parseValue((String) words[i]), method.getParameterTypes()[i]);
                    }
                    Object result = method.invoke(groups, params);
                    System.out.println(result instanceof Object[] ? Arrays.deepToString((Object[]) result) : result);
                    return;
                }
            }
            System.out.println("No method " + args[2] + " with " + words.length + " arguments");
        } else {
            System.out.println("usage: serve PORT | call URL METHOD ARGS...");
        }
    }
}
