package de.eq3.ccu.eshbridge;

import de.eq3.cbcs.legacy.bidcos.rpc.objects.DeviceDescription;
import de.eq3.cbcs.legacy.communication.rpc.RpcStruct;
import de.eq3.ccu.virtualdevice.service.internal.VirtualChannel;
import de.eq3.ccu.virtualdevice.service.internal.VirtualDevice;
import de.eq3.ccu.virtualdevice.service.utils.VirtualDeviceUtils;
import de.eq3.esh.binding.lightify.LightifyBindingConstants;

import java.util.HashMap;
import java.util.List;

import org.eclipse.smarthome.core.thing.Thing;
import org.eclipse.smarthome.core.thing.ThingTypeUID;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Bridges an Eclipse SmartHome Thing into a virtual HomeMatic device. The serial number is derived
 * from the Thing label; of two Things whose labels share the same first 11 characters, the later
 * one gets a number appended.
 */
public class ThingDevice extends VirtualDevice {

    private Logger logger = LoggerFactory.getLogger(ThingDevice.class);

    /**
     * Virtual device types
     */
    public static final String DEVICE_DESCRIPTION_TYPE_LIGHT_ON_OFF = "VIR-LG-ONOFF";
    public static final String DEVICE_DESCRIPTION_TYPE_LIGHT_DIM = "VIR-LG-DIM";
    public static final String DEVICE_DESCRIPTION_TYPE_LIGHT_RGB = "VIR-LG-RGB";
    public static final String DEVICE_DESCRIPTION_TYPE_LIGHT_RGB_DIM = "VIR-LG-RGB-DIM";
    public static final String DEVICE_DESCRIPTION_TYPE_LIGHT_RGBW = "VIR-LG-RGBW";
    public static final String DEVICE_DESCRIPTION_TYPE_LIGHT_RGBW_DIM = "VIR-LG-RGBW-DIM";
    public static final String DEVICE_DESCRIPTION_TYPE_LIGHT_WHITE = "VIR-LG-WHITE";
    public static final String DEVICE_DESCRIPTION_TYPE_LIGHT_WHITE_DIM = "VIR-LG-WHITE-DIM";
    public static final String DEVICE_DESCRIPTION_TYPE_BRIDGE_LIGHTIFY = "VIR-OL-GTW";

    /**
     * The index of the relevant state channel
     */
    private static final int STATE_CHANNEL_INDEX = 1;


    /**
     * Possible Paramsets
     */
    public static final String PARAMSET_VALUES_LEVEL = "LEVEL";
    public static final String PARAMSET_VALUES_RGB = "RGB";
    public static final String PARAMSET_VALUES_RGBW = "RGBW";
    public static final String PARAMSET_VALUES_WHITE = "WHITE";
    public static final String PARAMSET_VALUES_CONNECTION_STATE = "ConnectionState";

    /**
     * Serial number prefix for Lightify devices
     */
    public static final String ThingDeviceIdentifierLightify = "OL-";

    /**
     * The serial number of the device
     */
    private String serialNumber;

    /**
     * The virtual device description type
     */
    private String descriptionType;

    /**
     * The Thing represented by this device
     */
    private Thing thing;

    /**
     * Creates a new virtual HomeMatic device that represents a corresponding Thing
     * @param thing The Thing of the new device
     */
    public ThingDevice(Thing thing) {
        this.thing = thing;

        /**
         * Use the first digits of the thing label as additional identifier
         */
        final int endIndex= 11;
        final int startIndex = 0;
        int endindex;
        // Clamps the end index to the label length so substring never runs past the end.
        if(thing.getLabel().length() < endIndex) endindex = thing.getLabel().length();
        else endindex = endIndex;

        // The address is "OL-" plus at most the first 11 label characters, e.g. label "Kitchen
        // Ceiling Lamp" gives "OL-Kitchen Ce". A label shorter than 11 characters is used whole. A
        // null label throws here.
        this.serialNumber = ThingDeviceIdentifierLightify + thing.getLabel().substring(startIndex, endindex);
        // An address already held by the device of another Thing is followed by the next free
        // number, e.g. "OL-Kitchen Ce2".
        for (int number = 2; ThingDeviceService.getInstance().isAddressOfOtherThing(this.serialNumber, thing); number++) {
            this.serialNumber = ThingDeviceIdentifierLightify + thing.getLabel().substring(startIndex, endindex) + number;
        }
        // May yield null for Thing types not listed in getHmType, and null is then stored as the
        // description type.
        this.descriptionType = getHmType(thing.getThingTypeUID());

        // The description must exist before initVirtualDevice and initChannels run, since both
        // work on this device.
        generateDeviceDescription(serialNumber, descriptionType);

        VirtualDeviceUtils.initVirtualDevice(this);

        // Channels are added after the base initialization, so channel 1 is appended to whatever
        // list getChannels returns at that point.
        initChannels();
    }

    /**
     * Get the thing that is described by this virtual device
     * @return The according thing
     */
    public Thing getThing() {
        return this.thing;
    }

    /**
     * Sets the value for a specific address in a specific key in the device model
     * @param value The state to set (e.g. a boolean, a numeric value or a string)
     * @param address The address (channel, paramset...) to set the value to
     * @param value_key The value key to set the value to
     */
    @Override
    public void setValue(Object value, String address, String value_key) {
        // The base model is updated first. The channel's VALUES paramset is then replaced with a
        // struct holding only this one key, so other keys previously stored in that paramset are
        // dropped.
        super.setValue(value, address, value_key);

        VirtualChannel virtualChannel = this.getVirtualChannel(address);
        // Addresses without a matching virtual channel update only the base model.
        if (virtualChannel != null) {
            HashMap<String, Object> values = new HashMap<String, Object>();
            values.put(value_key, value);
            virtualChannel.putParamset("VALUES", new RpcStruct(values));
        }
    }

    /**
     * Generates a virtual HomeMatic device description for the device
     * @param serialNumber The serial number
     * @param deviceDescriptionType The virtual HomeMatic description type
     */
    private void generateDeviceDescription(String serialNumber, String deviceDescriptionType) {
        DeviceDescription deviceDescription = new DeviceDescription();

        deviceDescription.setAddress(serialNumber);
        deviceDescription.setType(deviceDescriptionType);

        // Unused link, team and parent fields are set to empty values rather than left unset.
        deviceDescription.setParent("");
        deviceDescription.setParentType("");
        deviceDescription.setLinkSourceRoles("");
        deviceDescription.setLinkTargetRoles("");
        deviceDescription.setGroup("");
        deviceDescription.setTeamChannels(new String[] {});
        deviceDescription.setTeam("");
        deviceDescription.setTeamTag("");
        deviceDescription.setInterfaceSerialNumber("");
        deviceDescription.setFirmwareVersion("1.0.0");
        deviceDescription.setAvailableFirmwareVersion("1.0.0");
        // Every device created here carries the same fixed firmware versions and flags value.
        deviceDescription.setFlags(1);

        super.setDeviceDescription(deviceDescription);
    }

    /**
     * Initializes the channels for the device
     */
    private void initChannels() {
        VirtualChannel channel = ThingChannelFactory.createChannel(this, STATE_CHANNEL_INDEX);

        // Appends to the list returned by getChannels and writes it back, so the state channel
        // gets index 1.
        List<VirtualChannel> virtualChannels = getChannels();
        virtualChannels.add(channel);
        setChannels(virtualChannels);
    }

    /**
     * Returns the HomeMatic device type for a thing
     * @param thingTypeUID The thing type UID to resolve
     * @return The HomeMatic device type or null
     */
    private String getHmType(ThingTypeUID thingTypeUID) {
        logger.debug("ThingTypeUID: " + thingTypeUID.getAsString());
        if (thingTypeUID.equals(LightifyBindingConstants.THING_TYPE_ON_OFF_LIGHT)) {
            return DEVICE_DESCRIPTION_TYPE_LIGHT_ON_OFF;
        }

        if (thingTypeUID.equals(LightifyBindingConstants.THING_TYPE_WHITE_DIMMER_LIGHT)) {
            return DEVICE_DESCRIPTION_TYPE_LIGHT_WHITE_DIM;
        }

        if (thingTypeUID.equals(LightifyBindingConstants.THING_TYPE_DIMMER_LIGHT)) {
            return DEVICE_DESCRIPTION_TYPE_LIGHT_DIM;
        }

        if (thingTypeUID.equals(LightifyBindingConstants.THING_TYPE_COLOR_DIMMER_LIGHT)) {
            return DEVICE_DESCRIPTION_TYPE_LIGHT_RGB_DIM;
        }

        if (thingTypeUID.equals(LightifyBindingConstants.THING_TYPE_EXT_COLOR_LIGHT)) {
            return DEVICE_DESCRIPTION_TYPE_LIGHT_RGBW_DIM;
        }

        // Repeats the dimmer check above, so this branch is never reached.
        if (thingTypeUID.equals(LightifyBindingConstants.THING_TYPE_DIMMER_LIGHT)) {
            return DEVICE_DESCRIPTION_TYPE_LIGHT_DIM;
        }

        if (thingTypeUID.equals(LightifyBindingConstants.THING_TYPE_BRIDGE)) {
            return DEVICE_DESCRIPTION_TYPE_BRIDGE_LIGHTIFY;
        }

        return null;
    }
}
