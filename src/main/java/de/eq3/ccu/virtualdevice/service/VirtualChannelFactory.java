/*
 * Static helpers that build the description structures a virtual device exposes: a channel
 * DeviceDescription derived from its parent device, and parameter descriptions as RpcStructs.
 * Float and string parameter descriptions both start from one private base that sets the shared
 * keys, then add their own. The constructor is protected, so only the package and subclasses can
 * create instances.
 */
package de.eq3.ccu.virtualdevice.service;

import de.eq3.cbcs.legacy.bidcos.rpc.objects.DeviceDescription;
import de.eq3.cbcs.legacy.communication.rpc.RpcStruct;
import de.eq3.ccu.virtualdevice.service.internal.VirtualDevice;
import de.eq3.ccu.virtualdevice.service.utils.VirtualDeviceUtils;

/**
 * Building blocks of virtual channels: channel descriptions and parameter descriptions.
 */
public class VirtualChannelFactory {

    /** Parameter may be read, written and sent as event. */
    private static final int OPERATIONS_READ_WRITE_EVENT = 7;

    /** Parameter is visible. */
    private static final int FLAGS_VISIBLE = 1;

    protected VirtualChannelFactory() {
    }

    /**
     * The description of the channel with that index of the device, of the given type, with the
     * paramsets MASTER and VALUES.
     */
    public static DeviceDescription createBaseChannelDescription(VirtualDevice device, String channelType, int index) {
        // The device must already have its description set, since its address and type fill the
        // channel's address, parent and parent type.
        DeviceDescription deviceDescription = device.getDeviceDescription();
        DeviceDescription channelDescription = new DeviceDescription();
        channelDescription.setType(channelType);
        channelDescription.setAddress(VirtualDeviceUtils.getChannelAddress(deviceDescription.getAddress(), index));
        channelDescription.setParent(deviceDescription.getAddress());
        channelDescription.setParentType(deviceDescription.getType());
        // Only MASTER and VALUES are listed, so this channel declares no other paramset.
        channelDescription.setParamSets(new String[] { VirtualDeviceUtils.PARAMSET_KEY_MASTER, VirtualDevice.PARAMSET_KEY_VALUES });
        // Empty strings and an empty array mean no link roles, no group and no team, instead of
        // leaving these fields unset.
        channelDescription.setLinkSourceRoles("");
        channelDescription.setLinkTargetRoles("");
        channelDescription.setGroup("");
        channelDescription.setTeamChannels(new String[0]);
        channelDescription.setTeam("");
        channelDescription.setTeamTag("");
        channelDescription.setInterfaceSerialNumber("");
        // The current and available firmware versions are the same fixed value.
        channelDescription.setFirmwareVersion("1.0.0");
        channelDescription.setAvailableFirmwareVersion("1.0.0");
        channelDescription.setFlags(FLAGS_VISIBLE);
        return channelDescription;
    }

    public static RpcStruct createBaseFloatParameterDescription(String id, String control, double min, double max,
            double defaultValue, int tabOrder) {
        // MIN, MAX and DEFAULT are stored as given, with no check against each other. For example,
        // min 0.0, max 1.0 and default 0.5 produce exactly those three entries.
        RpcStruct description = createBaseParameterDescription(id, "FLOAT", control, tabOrder);
        description.put("MIN", min);
        description.put("MAX", max);
        description.put("DEFAULT", defaultValue);
        return description;
    }

    public static RpcStruct createBaseStringParameterDescription(String id, String defaultValue, String control,
            int tabOrder) {
        RpcStruct description = createBaseParameterDescription(id, "STRING", control, tabOrder);
        description.put("DEFAULT", defaultValue);
        return description;
    }

    /**
     * Shared by both typed builders. Every parameter gets the same OPERATIONS and FLAGS and an
     * empty UNIT; only ID, TYPE, CONTROL and TAB_ORDER come from the caller.
     */
    private static RpcStruct createBaseParameterDescription(String id, String type, String control, int tabOrder) {
        RpcStruct description = new RpcStruct();
        description.put("ID", id);
        description.put("TYPE", type);
        description.put("CONTROL", control);
        description.put("OPERATIONS", OPERATIONS_READ_WRITE_EVENT);
        description.put("FLAGS", FLAGS_VISIBLE);
        description.put("UNIT", "");
        description.put("TAB_ORDER", tabOrder);
        return description;
    }
}
