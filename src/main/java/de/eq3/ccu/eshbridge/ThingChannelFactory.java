/*
 * Builds the channels of a ThingDevice for the CCU. createChannel derives a base channel
 * description from the device type with -CH appended and the channel index, then picks one of five
 * builders by that description's type, falling back to on/off. Every builder seeds a VALUES
 * paramset with ConnectionState OFFLINE and LEVEL 0.0, plus any colour or white defaults, and
 * gives an empty MASTER paramset. It then attaches matching paramset descriptions. The values go
 * in through initParamset, so no commands reach the thing while the channel is built.
 */
package de.eq3.ccu.eshbridge;

import de.eq3.cbcs.legacy.bidcos.rpc.objects.DeviceDescription;
import de.eq3.cbcs.legacy.bidcos.rpc.objects.ParamsetDescription;
import de.eq3.cbcs.legacy.communication.rpc.RpcStruct;
import de.eq3.ccu.virtualdevice.service.VirtualChannelFactory;
import de.eq3.ccu.virtualdevice.service.internal.VirtualChannel;

import java.util.HashMap;
import java.util.Map;

public class ThingChannelFactory extends VirtualChannelFactory {
    /**
     * The private constructor leaves the static createChannel as the only way this class is used.
     */
    private ThingChannelFactory(){
    }

    /**
     * Package-private entry point. A device typed VIR-LG-RGBW-DIM produces VIR-LG-RGBW-DIM-CH,
     * which selects the RGBW builder if the base description keeps that type. A type matching none
     * of the four cases gets an on/off channel.
     */
    static VirtualChannel createChannel(ThingDevice virtualDevice, int channelIndex) {
        DeviceDescription channelBaseDescription = createBaseChannelDescription(virtualDevice, virtualDevice.getDeviceDescription().getType()+"-CH", channelIndex);

        VirtualChannel stateChannel = null;


        switch (channelBaseDescription.getType()) {
            case "VIR-LG-RGBW-DIM-CH":
                stateChannel = createRGBWDimChannel(channelBaseDescription, virtualDevice);
                break;
            case "VIR-LG-RGB-DIM-CH":
                stateChannel = createRGBDimChannel(channelBaseDescription, virtualDevice);
                break;
            case "VIR-LG-WHITE-DIM-CH":
                stateChannel = createTunableWhiteDimChannel(channelBaseDescription, virtualDevice);
                break;
            case "VIR-LG-DIM-CH":
                stateChannel = createDimChannel(channelBaseDescription, virtualDevice);
                break;
            default:
                // The fallback channel still carries a LEVEL parameter, described with the range 0
                // to 1.
                stateChannel = createOnOffChannel(channelBaseDescription, virtualDevice);

        }

        return stateChannel;
    }

    private static VirtualChannel createTunableWhiteDimChannel(DeviceDescription channelBaseDescription, ThingDevice virtualDevice) {
        RpcStruct rpcStructValues = new RpcStruct();
        addBaseParameters(rpcStructValues);
        // WHITE starts at 2700, the lower bound and default in its description, which caps it at
        // 6500.
        rpcStructValues.put("WHITE", 2700.0);

        ThingChannel stateChannel = new ThingChannel(virtualDevice);
        stateChannel.setDeviceDescription(channelBaseDescription);
        // The keys seeded in VALUES match those described by the generator called below, except
        // ConnectionState, which has no description entry.
        stateChannel.initParamset("VALUES", rpcStructValues);
        stateChannel.initParamset("MASTER", new RpcStruct());
        generateThingTunableWhiteDimStateChannelParameterSetDescriptions(stateChannel);
        return stateChannel;
    }

    private static VirtualChannel createDimChannel(DeviceDescription channelBaseDescription, ThingDevice virtualDevice) {
        RpcStruct rpcStructValues = new RpcStruct();
        addBaseParameters(rpcStructValues);

        ThingChannel stateChannel = new ThingChannel(virtualDevice);
        stateChannel.setDeviceDescription(channelBaseDescription);
        stateChannel.initParamset("VALUES", rpcStructValues);
        stateChannel.initParamset("MASTER", new RpcStruct());
        generateThingDimStateChannelParameterSetDescriptions(stateChannel);
        return stateChannel;
    }

    private static VirtualChannel createOnOffChannel(DeviceDescription channelBaseDescription, ThingDevice virtualDevice) {
        RpcStruct rpcStructValues = new RpcStruct();
        addBaseParameters(rpcStructValues);

        ThingChannel stateChannel = new ThingChannel(virtualDevice);
        stateChannel.setDeviceDescription(channelBaseDescription);
        stateChannel.initParamset("VALUES", rpcStructValues);
        stateChannel.initParamset("MASTER", new RpcStruct());
        generateThingOnOffStateChannelParameterSetDescriptions(stateChannel);
        return stateChannel;
    }

    private static VirtualChannel createRGBDimChannel(DeviceDescription channelBaseDescription, ThingDevice virtualDevice) {
        RpcStruct rpcStructValues = new RpcStruct();
        addBaseParameters(rpcStructValues);
        // The RGB default has three components, all that ThingChannel reads; the RGBW builder
        // below uses a fourth component, which ThingChannel ignores when it sends the colour.
        rpcStructValues.put("RGBW", "rgb(255,255,255)");

        ThingChannel stateChannel = new ThingChannel(virtualDevice);
        stateChannel.setDeviceDescription(channelBaseDescription);
        stateChannel.initParamset("VALUES", rpcStructValues);
        stateChannel.initParamset("MASTER", new RpcStruct());
        generateThingRGBStateChannelParameterSetDescriptions(stateChannel);
        return stateChannel;
    }

    private static VirtualChannel createRGBWDimChannel(DeviceDescription channelBaseDescription, ThingDevice virtualDevice) {
        RpcStruct rpcStructValues = new RpcStruct();
        addBaseParameters(rpcStructValues);
        rpcStructValues.put("RGBW", "rgb(255,255,255,255)");
        // RGBW channels also carry WHITE, starting at 2000, the lower bound of its description.
        rpcStructValues.put("WHITE", 2000.0);

        ThingChannel stateChannel = new ThingChannel(virtualDevice);
        stateChannel.setDeviceDescription(channelBaseDescription);
        stateChannel.initParamset("VALUES", rpcStructValues);
        stateChannel.initParamset("MASTER", new RpcStruct());
        generateThingRGBWStateChannelParameterSetDescriptions(stateChannel);
        return stateChannel;
    }

    /**
     * Shared by every builder, so each channel starts as OFFLINE at level 0.0 whatever its type.
     */
    private static void addBaseParameters(RpcStruct rpcStructValues) {
        rpcStructValues.put("ConnectionState", "OFFLINE");
        rpcStructValues.put("LEVEL", 0.0);
    }

    private static void generateThingOnOffStateChannelParameterSetDescriptions(ThingChannel stateChannel) {
        Map<String, ParamsetDescription> stateParamsetDescriptions = new HashMap<>();
        RpcStruct rpcStruct = new RpcStruct();
        // LEVEL runs from 0.0 to 1.0 with default 0.0, the fraction that ThingChannel multiplies
        // by 100. MASTER is described as empty, matching the empty MASTER paramset.
        rpcStruct.put("LEVEL", createBaseFloatParameterDescription("LEVEL", "DIMMER.LEVEL", 0.0, 1.0, 0.0, 0));
        ParamsetDescription paramsetDesc = new ParamsetDescription(rpcStruct);
        stateParamsetDescriptions.put("VALUES", paramsetDesc);
        stateParamsetDescriptions.put("MASTER", new ParamsetDescription(new RpcStruct()));

        stateChannel.setParamsetDescriptions(stateParamsetDescriptions);
    }

    private static void generateThingTunableWhiteDimStateChannelParameterSetDescriptions(ThingChannel stateChannel) {
        Map<String, ParamsetDescription> stateParamsetDescriptions = new HashMap<>();
        RpcStruct rpcStruct = new RpcStruct();
        rpcStruct.put("LEVEL", createBaseFloatParameterDescription("LEVEL", "DIMMER.LEVEL", 0.0, 1.0, 0.0, 0));
        // Adds WHITE, from 2700 to 6500 with default 2700, alongside LEVEL.
        rpcStruct.put("WHITE", createBaseFloatParameterDescription("WHITE", "COLORTEMP.WHITE", 2700.0, 6500.0, 2700.0, 1));
        ParamsetDescription paramsetDesc = new ParamsetDescription(rpcStruct);
        stateParamsetDescriptions.put("VALUES", paramsetDesc);
        stateParamsetDescriptions.put("MASTER", new ParamsetDescription(new RpcStruct()));

        stateChannel.setParamsetDescriptions(stateParamsetDescriptions);
    }

    private static void generateThingDimStateChannelParameterSetDescriptions(ThingChannel stateChannel) {
        Map<String, ParamsetDescription> stateParamsetDescriptions = new HashMap<>();
        RpcStruct rpcStruct = new RpcStruct();
        // Same description set as the on/off variant: LEVEL alone.
        rpcStruct.put("LEVEL", createBaseFloatParameterDescription("LEVEL", "DIMMER.LEVEL", 0.0, 1.0, 0.0, 0));
        ParamsetDescription paramsetDesc = new ParamsetDescription(rpcStruct);
        stateParamsetDescriptions.put("VALUES", paramsetDesc);
        stateParamsetDescriptions.put("MASTER", new ParamsetDescription(new RpcStruct()));

        stateChannel.setParamsetDescriptions(stateParamsetDescriptions);
    }

    private static void generateThingRGBStateChannelParameterSetDescriptions(ThingChannel stateChannel) {
        Map<String, ParamsetDescription> stateParamsetDescriptions = new HashMap<>();
        RpcStruct rpcStruct = new RpcStruct();
        rpcStruct.put("LEVEL", createBaseFloatParameterDescription("LEVEL", "DIMMER.LEVEL", 0.0, 1.0, 0.0, 0));
        // The colour description is stored under the key RGBW, the key the value paramset and
        // ThingChannel use, although its name argument is RGB and its default has three
        // components.
        rpcStruct.put("RGBW", createBaseStringParameterDescription("RGB", "rgb(255,255,255)", "RGB_COLOR.RGB", 1));
        ParamsetDescription paramsetDesc = new ParamsetDescription(rpcStruct);
        stateParamsetDescriptions.put("VALUES", paramsetDesc);
        stateParamsetDescriptions.put("MASTER", new ParamsetDescription(new RpcStruct()));

        stateChannel.setParamsetDescriptions(stateParamsetDescriptions);
    }

    private static void generateThingRGBWStateChannelParameterSetDescriptions(ThingChannel stateChannel) {
        Map<String, ParamsetDescription> stateParamsetDescriptions = new HashMap<>();
        RpcStruct rpcStruct = new RpcStruct();
        rpcStruct.put("LEVEL", createBaseFloatParameterDescription("LEVEL", "DIMMER.LEVEL", 0.0, 1.0, 0.0, 0));
        rpcStruct.put("RGBW", createBaseStringParameterDescription("RGBW", "rgb(255,255,255,255)", "RGBW_COLOR.RGBW", 1));
        // WHITE ranges from 2000 to 6500 with default 2000, matching the default put in
        // createRGBWDimChannel.
        rpcStruct.put("WHITE", createBaseFloatParameterDescription("WHITE", "COLORTEMP.WHITE", 2000.0, 6500.0, 2000.0, 1));
        ParamsetDescription paramsetDesc = new ParamsetDescription(rpcStruct);
        stateParamsetDescriptions.put("VALUES", paramsetDesc);
        stateParamsetDescriptions.put("MASTER", new ParamsetDescription(new RpcStruct()));

        stateChannel.setParamsetDescriptions(stateParamsetDescriptions);
    }

}
