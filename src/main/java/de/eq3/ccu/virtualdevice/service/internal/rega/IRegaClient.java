package de.eq3.ccu.virtualdevice.service.internal.rega;

import de.eq3.cbcs.legacy.bidcos.rpc.objects.DeviceDescription;

/**
 * The callbacks of the logic layer, registered through init on /groups; built with
 * VertxRpcFactory.
 */
public interface IRegaClient {

    /**
     * Calls go as XML-RPC in ISO-8859-1 to the callback URL registered under the interface id.
     */
    DeviceDescription[] listDevices(String interfaceId);

    void newDevices(String interfaceId, DeviceDescription[] deviceDescriptions);

    void deleteDevices(String interfaceId, String[] addresses);

    void event(String interfaceId, String address, String valueKey, Object value);

    void setReadyConfig(String interfaceId, String address);
}
