/*
 * Callbacks the server invokes on one registered legacy client, one remote call each. DeviceUtil
 * uses listDevices, deleteDevices and newDevices to bring a client's device list in line with the
 * server's.
 */
package de.eq3.cbcs.legacy.bidcos.rpc;

import de.eq3.cbcs.legacy.bidcos.rpc.objects.DeviceDescription;
import de.eq3.cbcs.legacy.communication.rpc.RpcMethod;
import de.eq3.cbcs.legacy.communication.rpc.internal.rpc.RpcRequest;

/**
 * The callbacks of a registered client: it is told of value changes and of devices coming,
 * changing and going.
 */
public interface IBackendApi {

    void event(String interfaceId, String address, String valueKey, Object value);

    DeviceDescription[] listDevices(String interfaceId);

    void newDevices(String interfaceId, DeviceDescription[] deviceDescriptions);

    void deleteDevices(String interfaceId, String[] addresses);

    void updateDevice(String interfaceId, String address, int hint);

    void replaceDevice(String interfaceId, String oldDevice, String newDevice);

    void readdedDevice(String interfaceId, String[] addresses);

    /**
     * Several callbacks bundled into one request. The annotation sets the wire name because it
     * differs from the Java name.
     */
    @RpcMethod("system.multicall")
    Object[] multicall(RpcRequest[] requests);

    void firmwareUpdateStatusChanged(String interfaceId, String address, int status);
}
