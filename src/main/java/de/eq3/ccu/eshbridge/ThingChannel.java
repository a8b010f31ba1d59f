/*
 * A virtual CCU channel that forwards parameter writes to its thing. putParamset stores the values
 * and then sends one command for each known key to the thing's brightness, color or temperature
 * channel, while initParamset only stores them.
 */
package de.eq3.ccu.eshbridge;

import de.eq3.cbcs.legacy.communication.rpc.RpcStruct;
import de.eq3.ccu.virtualdevice.service.internal.VirtualChannel;

import org.eclipse.smarthome.core.library.types.DecimalType;
import org.eclipse.smarthome.core.library.types.HSBType;
import org.eclipse.smarthome.core.thing.ChannelUID;

public class ThingChannel extends VirtualChannel {

    private ThingDevice device;

    public ThingChannel(ThingDevice device) {
        this.device = device;
    }

    /**
     * Calls the inherited putParamset directly, bypassing the override below, so defaults can be
     * stored without sending any command.
     */
    public void initParamset(String paramset_key, RpcStruct set) {
        super.putParamset(paramset_key, set);
    }

    @Override
    public void putParamset(String paramset_key, RpcStruct set) {
        super.putParamset(paramset_key, set);
        if (set.containsKey("LEVEL")) {
            // LEVEL is read as a 0..1 fraction and scaled to percent, so 0.75 becomes 75.0; the
            // value must be a Double, or the cast throws ClassCastException.
            Double level = (Double) set.get("LEVEL") * 100;
            DecimalType command = new DecimalType(level.doubleValue());
            ChannelUID channelUID = new ChannelUID(device.getThing().getUID(), "brightness");
            HmESHBridge.getInstance().sendCommand(channelUID, command);
        }

        if (set.containsKey("RGBW")) {
            String rgbw = (String) set.get("RGBW");
            if (rgbw != null && rgbw.startsWith("rgb(")) {
                // Drops the leading rgb( and the final character, then uses only the first three
                // comma-separated parts, so rgb(255,0,0,255) gives red 255, green 0, blue 0. A
                // value that does not start with rgb( sends nothing.
                String tmp = rgbw.substring(4, rgbw.length() - 1);
                String[] split = tmp.split(",");
                HSBType hsbType = HSBType.fromRGB(Integer.parseInt(split[0].trim()), Integer.parseInt(split[1].trim()), Integer.parseInt(split[2].trim()));
                ChannelUID channelUID = new ChannelUID(device.getThing().getUID(), "color");
                HmESHBridge.getInstance().sendCommand(channelUID, hsbType);
            }
        }

        if (set.containsKey("WHITE")) {
            // WHITE is sent to the temperature channel unchanged, without the scaling LEVEL gets.
            Double white = (Double) set.get("WHITE");
            DecimalType command = new DecimalType(white.doubleValue());
            ChannelUID channelUID = new ChannelUID(device.getThing().getUID(), "temperature");
            HmESHBridge.getInstance().sendCommand(channelUID, command);
        }
    }
}
