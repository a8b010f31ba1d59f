package standin;

import de.eq3.cbcs.legacy.bidcos.rpc.objects.DeviceDescription;
import de.eq3.ccu.virtualdevice.service.internal.rega.IRegaClient;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the logic layer (a host program), not part of the product.
 *
 * serve PORT: an XML-RPC server on 127.0.0.1:PORT answering the IRegaClient callbacks; it keeps
 * the devices it was given per interface id and prints each call. Calls towards /groups are made
 * with RpcStandInServer.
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

    /**
     * The access-point server's legacy interface tells of a firmware update status this way.
     */
    public void firmwareUpdateStatusChanged(String interfaceId, String address, int status) {
        System.out.println("firmwareUpdateStatusChanged " + interfaceId + " " + address + " " + status);
    }

    @Override
    public void setReadyConfig(String interfaceId, String address) {
        System.out.println("setReadyConfig " + interfaceId + " " + address);
    }

    public static void main(String[] args) throws Exception {
        if (args.length >= 2 && args[0].equals("serve")) {
            RpcStandInServer.serve(Integer.parseInt(args[1]), new LogicLayerStandIn(), "ISO-8859-1");
            System.out.println("logic layer stand-in listening on http://127.0.0.1:" + args[1] + "/");
        } else {
            System.out.println("usage: serve PORT");
        }
    }
}
