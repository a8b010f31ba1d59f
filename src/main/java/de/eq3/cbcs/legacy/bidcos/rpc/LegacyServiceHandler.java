package de.eq3.cbcs.legacy.bidcos.rpc;

import de.eq3.cbcs.legacy.bidcos.rpc.internal.AccessPointUtil;
import de.eq3.cbcs.legacy.bidcos.rpc.internal.DeviceUtil;
import de.eq3.cbcs.legacy.bidcos.rpc.internal.LegacyBackendClient;
import de.eq3.cbcs.legacy.bidcos.rpc.internal.LegacyEventBusUtil;
import de.eq3.cbcs.legacy.bidcos.rpc.objects.DeviceDescription;
import de.eq3.cbcs.legacy.bidcos.rpc.objects.InterfaceInfo;
import de.eq3.cbcs.legacy.communication.rpc.RpcMethod;
import de.eq3.cbcs.legacy.communication.rpc.RpcStruct;
import de.eq3.cbcs.server.core.backend.AccessPointNotFoundException;
import de.eq3.cbcs.server.core.backend.DeviceNotFoundException;

import java.util.List;

import org.vertx.java.core.Vertx;

/**
 * The XML-RPC interface of the access-point server for legacy clients: registration, install
 * mode, the interface list, ping and the device descriptions.
 */
public class LegacyServiceHandler {

    private final Vertx vertx;
    private final long responseTimeout;
    private final String localReplacementURL;

    public LegacyServiceHandler(Vertx vertx, long responseTimeout, String localReplacementURL) {
        this.vertx = vertx;
        this.responseTimeout = responseTimeout;
        this.localReplacementURL = localReplacementURL;
    }

    /**
     * Registers the client's callback URL under its interface ID; an empty ID unregisters the
     * client of that URL. A callback to "localhost" is made to the local replacement address.
     */
    @RpcMethod("init")
    public void init(String url, String interfaceId) {
        url = url.replaceFirst("//localhost([:/]|$)", "//" + localReplacementURL + "$1");
        if (interfaceId != null && !interfaceId.isEmpty()) {
            vertx.eventBus().send(LegacyEventBusUtil.QUEUE_LEGACY_INTERFACE_INIT, LegacyEventBusUtil.createAddLegacyInterface(interfaceId, url));
            return;
        }
        // Every client registered under this URL is removed, whatever its ID. When no URL matches,
        // nothing is sent.
        for (Object client : vertx.sharedData().getMap("legacy.clients").values()) {
            if (((LegacyBackendClient) client).getHttpURL().equals(url)) {
                vertx.eventBus().send(LegacyEventBusUtil.QUEUE_LEGACY_INTERFACE_INIT,
                        LegacyEventBusUtil.createRemoveLegacyInterface(((LegacyBackendClient) client).getInterfaceID()));
            }
        }
    }

    @RpcMethod("setInstallMode")
    public void setInstallMode(Boolean on, Integer time, String address) throws AccessPointNotFoundException {
        AccessPointUtil.setInclusionMode(on, time, address, vertx);
    }

    @RpcMethod("setInstallModeWithWhitelist")
    public void setInstallModeWithWhitelist(Boolean on, Integer time, RpcStruct[] whitelist) throws AccessPointNotFoundException {
        AccessPointUtil.setInclusionMode(on, time, whitelist, vertx);
    }

    /**
     * @return the seconds the install mode has left, 0 when it is off
     */
    @RpcMethod("getInstallMode")
    public int getInstallMode() throws AccessPointNotFoundException {
        return AccessPointUtil.getInclusionMode(vertx);
    }

    @RpcMethod("listBidcosInterfaces")
    public InterfaceInfo[] listBidcosInterfaces() throws AccessPointNotFoundException {
        return AccessPointUtil.getInterfaceInfo(vertx);
    }

    /**
     * The registered clients get an event PONG with the caller ID.
     */
    @RpcMethod("ping")
    public boolean ping(String callerId) throws AccessPointNotFoundException {
        // The reply is true at once. The PONG events go out separately through AccessPointUtil.
        AccessPointUtil.sendPong(vertx, callerId, -1);
        return true;
    }

    @RpcMethod("listDevices")
    public DeviceDescription[] listDevices() {
        return DeviceUtil.getAllDeviceDescriptions(vertx).toArray(new DeviceDescription[0]);
    }

    /**
     * The description of a device or of one of its channels.
     */
    @RpcMethod("getDeviceDescription")
    public DeviceDescription getDeviceDescription(String address) throws DeviceNotFoundException {
        // Only the part before the first ':' names the device. "ABC:3" looks up device "ABC", then
        // picks the description addressed "ABC:3". An unknown device and an unknown channel both
        // end in DeviceNotFoundException.
        List<DeviceDescription> descriptions = DeviceUtil.getDeviceDescriptionsByID(address.split(":")[0], vertx);
        for (DeviceDescription description : descriptions) {
            if (description.getAddress().equals(address)) {
                return description;
            }
        }
        throw new DeviceNotFoundException();
    }
}
