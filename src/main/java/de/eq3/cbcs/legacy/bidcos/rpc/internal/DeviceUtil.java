/*
 * Builds legacy device descriptions from the HMIP devices held in the shared map
 * "devicemanagement.hmip.devices". getDeviceDescriptionsByID yields one entry for the device plus
 * one per channel. getAllDeviceDescriptions gathers these over every key of the map.
 * synchronizedBackendDevices compares that set with what a client lists and sends the client only
 * the differences.
 */
package de.eq3.cbcs.legacy.bidcos.rpc.internal;

import de.eq3.cbcs.devicedescription.ChannelDescription;
import de.eq3.cbcs.devicemanagement.HMIPDevice;
import de.eq3.cbcs.devicemanagement.IDevice;
import de.eq3.cbcs.legacy.bidcos.rpc.IBackendApi;
import de.eq3.cbcs.legacy.bidcos.rpc.objects.DeviceDescription;
import de.eq3.cbcs.server.core.backend.AccessPointNotFoundException;
import de.eq3.cbcs.server.core.backend.DeviceNotFoundException;
import de.eq3.cbcs.util.EQ3LoggerFactory;
import de.eq3.cbcs.util.IEQ3Logger;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.vertx.java.core.Vertx;

/**
 * The server's devices as a legacy client sees them: a description of each device and of each of
 * its channels, addressed "DEVICEID" and "DEVICEID:CHANNEL".
 */
public class DeviceUtil {

    private static final IEQ3Logger logger = EQ3LoggerFactory.getLogger(DeviceUtil.class);

    /**
     * Device "ABC" with channel index 3 gives "ABC:3". LegacyServiceHandler.getDeviceDescription
     * splits at the colon to get back to the device.
     */
    public static String getChannelAddress(String deviceId, int channelIndex) {
        return deviceId + ":" + channelIndex;
    }

    /**
     * The value as the legacy client gets it. The server keeps values in the legacy types
     * (Boolean, Integer, Double, String), so they pass unchanged.
     */
    public static Object convertParameterValue(IDevice device, int channelIndex, String valueKey, Object value, boolean toLegacy, String paramsetKey) {
        return value;
    }

    /**
     * The description of the device followed by those of its channels.
     */
    public static List<DeviceDescription> getDeviceDescriptionsByID(String deviceId, Vertx vertx) throws DeviceNotFoundException {
        // The shared map is keyed by device ID. A missing entry is reported as
        // DeviceNotFoundException rather than as an empty list.
        HMIPDevice device = (HMIPDevice) vertx.sharedData().getMap("devicemanagement.hmip.devices").get(deviceId);
        if (device == null) {
            throw new DeviceNotFoundException();
        }
        List<ChannelDescription> channels = device.getDeviceDescription().getChannelDescriptionList();
        // Child addresses follow the order of the channel list, so children[i] names the i-th
        // listed channel, not necessarily channel index i.
        String[] children = new String[channels.size()];
        for (int i = 0; i < children.length; i++) {
            children[i] = getChannelAddress(deviceId, channels.get(i).getIndex());
        }
        List<DeviceDescription> descriptions = new ArrayList<>();
        // The device entry carries the device type's label and the child addresses. Channel
        // entries instead name their parent and the parent's type.
        DeviceDescription deviceDescription = describe(device, deviceId, device.getDeviceType().getLabel());
        deviceDescription.setChildren(children);
        descriptions.add(deviceDescription);
        for (ChannelDescription channel : channels) {
            DeviceDescription channelDescription = describe(device, getChannelAddress(deviceId, channel.getIndex()), channel.getChannelType().name());
            channelDescription.setParent(deviceId);
            channelDescription.setParentType(device.getDeviceType().getLabel());
            descriptions.add(channelDescription);
        }
        return descriptions;
    }

    private static DeviceDescription describe(HMIPDevice device, String address, String type) {
        DeviceDescription description = new DeviceDescription();
        description.setAddress(address);
        description.setType(type);
        // Every entry, whether device or channel, offers both paramsets, MASTER and VALUES.
        description.setParamSets(new String[] {"MASTER", "VALUES"});
        description.setInterfaceSerialNumber(device.getAccessPoint().getID());
        description.setFirmwareVersion(version(device.getFirmwareVersion()));
        description.setAvailableFirmwareVersion(version(device.getAvailableFirmwareVersion()));
        description.setFlags(1);
        return description;
    }

    /**
     * Prints the three low bytes, high to low, as dotted decimals, so 0x010203 gives "1.2.3". The
     * top byte is dropped.
     */
    private static String version(int version) {
        return ((version >> 16) & 0xFF) + "." + ((version >> 8) & 0xFF) + "." + (version & 0xFF);
    }

    /**
     * The descriptions of all devices of the server.
     */
    public static List<DeviceDescription> getAllDeviceDescriptions(Vertx vertx) {
        List<DeviceDescription> descriptions = new ArrayList<>();
        // A device removed between reading the keys and reading its entry is logged and left out,
        // so the list is a snapshot.
        for (Object deviceId : vertx.sharedData().getMap("devicemanagement.hmip.devices").keySet()) {
            try {
                descriptions.addAll(getDeviceDescriptionsByID((String) deviceId, vertx));
            } catch (DeviceNotFoundException e) {
                logger.debug("Device {} is gone", deviceId);
            }
        }
        return descriptions;
    }

    /**
     * Brings the client's device list in line with the server's: addresses the client knows and
     * the server does not are deleted, descriptions the client lacks or holds otherwise are sent
     * as new. The server's addresses are kept for the interface.
     */
    public static void synchronizedBackendDevices(IBackendApi client, String interfaceId, Map<String, String[]> deviceAddresses, Vertx vertx)
            throws AccessPointNotFoundException {
        // Called first so that a missing access point fails with AccessPointNotFoundException
        // before the client is contacted.
        AccessPointUtil.getFirstAccessPoint(vertx);
        // LinkedHashMap keeps the server's order for the addresses that are sent and stored.
        Map<String, DeviceDescription> own = new LinkedHashMap<>();
        for (DeviceDescription description : getAllDeviceDescriptions(vertx)) {
            own.put(description.getAddress(), description);
        }
        // One remote call. A null answer is treated as an empty list.
        DeviceDescription[] known = client.listDevices(interfaceId);
        Map<String, DeviceDescription> clients = new LinkedHashMap<>();
        for (DeviceDescription description : known == null ? new DeviceDescription[0] : known) {
            clients.put(description.getAddress(), description);
        }
        // Addresses the client has but the server lacks. For example, client {A, A:1, B} against
        // server {A, A:1} gives [B].
        List<String> stale = new ArrayList<>(clients.keySet());
        stale.removeAll(own.keySet());
        if (!stale.isEmpty()) {
            client.deleteDevices(interfaceId, stale.toArray(new String[0]));
        }
        List<DeviceDescription> missing = new ArrayList<>();
        for (DeviceDescription description : own.values()) {
            // equals compares every field, so a description is resent when the client lacks its
            // address (get returns null) or holds one that differs in any field, such as the
            // firmware version.
            if (!description.equals(clients.get(description.getAddress()))) {
                missing.add(description);
            }
        }
        if (!missing.isEmpty()) {
            client.newDevices(interfaceId, missing.toArray(new DeviceDescription[0]));
        }
        // Runs last, so it is reached only if no callback threw. It replaces any earlier address
        // list for the interface.
        deviceAddresses.put(interfaceId, own.keySet().toArray(new String[0]));
    }
}
