/*
 * Adds a channel index, kept under "device.channel", to the device notification. It is the parent
 * of the channel-scoped link, parameter and values DTOs.
 */
package de.eq3.cbcs.vertx.eventbus.dto.notification;

import org.vertx.java.core.json.JsonObject;

public class DeviceChannelNotificationDTO extends DeviceNotificationDTO {

    private int channelIndex;

    public DeviceChannelNotificationDTO() {
    }

    public DeviceChannelNotificationDTO(String accessPointId, String deviceId, int channelIndex, String callerId, int requestId, BackendNotificationType notificationType) {
        super(accessPointId, deviceId, callerId, requestId, notificationType);
        this.channelIndex = channelIndex;
    }

    public int getChannelIndex() {
        return channelIndex;
    }

    public void setChannelIndex(int channelIndex) {
        this.channelIndex = channelIndex;
    }

    @Override
    public void init(JsonObject json) {
        super.init(json);
        // A missing "device.channel" gives 0, so after a round trip a missing channel cannot be
        // told apart from channel 0.
        channelIndex = json.getInteger("device.channel", 0);
    }

    @Override
    public JsonObject toJson() {
        JsonObject jsonObject = super.toJson();
        jsonObject.putNumber("device.channel", channelIndex);
        return jsonObject;
    }

}
