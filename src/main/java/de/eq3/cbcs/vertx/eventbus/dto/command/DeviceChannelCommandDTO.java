/*
 * Device command narrowed to one channel. It adds an integer channel index under "device.channel"
 * after the access point, device and header fields.
 */
package de.eq3.cbcs.vertx.eventbus.dto.command;

import de.eq3.cbcs.vertx.eventbus.dto.CommonEventBusIdentifier;

import org.vertx.java.core.json.JsonObject;

public class DeviceChannelCommandDTO extends DeviceCommandDTO {

    private int channelIndex;

    public DeviceChannelCommandDTO() {
        super();
    }

    public DeviceChannelCommandDTO(final String accessPointId, final String deviceId,
                                   final int channelIndex, final String callerId, final int requestId, final BackendCommandType commandType) {
        super(accessPointId, deviceId, callerId, requestId, commandType);
        this.channelIndex = channelIndex;
    }

    public int getChannelIndex() {
        return channelIndex;
    }

    public void setChannelIndex(final int channelIndex) {
        this.channelIndex = channelIndex;
    }

    @Override
    public void init(final JsonObject json) {
        super.init(json);
        // An absent key reads as 0, so after init a missing channel cannot be told apart from an
        // explicit channel 0.
        channelIndex = json.getInteger(CommonEventBusIdentifier.JSON_ELEMENT_DEVICE_CHANNEL_INDEX, 0);
    }

    @Override
    public JsonObject toJson() {
        final JsonObject jsonObject = super.toJson();
        // Always written as a number, even when never set, which gives 0 for a DTO built with the
        // no-arg constructor.
        jsonObject.putNumber(CommonEventBusIdentifier.JSON_ELEMENT_DEVICE_CHANNEL_INDEX, channelIndex);
        return jsonObject;
    }
}
