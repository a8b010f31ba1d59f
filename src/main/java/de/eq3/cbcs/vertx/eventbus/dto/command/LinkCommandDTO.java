/*
 * Describes a link between two device channels. The first device and channel come from the parent
 * channel command, and this class adds the second device id and its channel index. Both are read
 * and written under "device2.id" and "device2.channel" after the parent's fields, and the full
 * constructor passes the first-side values up unchanged.
 */
package de.eq3.cbcs.vertx.eventbus.dto.command;

import org.vertx.java.core.json.JsonObject;

public class LinkCommandDTO extends DeviceChannelCommandDTO {

    private String secondDeviceId;
    private int secondChannelIndex;

    public LinkCommandDTO() {
    }

    public LinkCommandDTO(String accessPointId, String deviceId, int channelIndex, String callerId, int requestId, BackendCommandType commandType, String secondDeviceId,
            int secondChannelIndex) {
        super(accessPointId, deviceId, channelIndex, callerId, requestId, commandType);
        this.secondDeviceId = secondDeviceId;
        this.secondChannelIndex = secondChannelIndex;
    }

    public String getSecondDeviceId() {
        return secondDeviceId;
    }

    public void setSecondDeviceId(String secondDeviceId) {
        this.secondDeviceId = secondDeviceId;
    }

    public int getSecondChannelIndex() {
        return secondChannelIndex;
    }

    public void setSecondChannelIndex(int secondChannelIndex) {
        this.secondChannelIndex = secondChannelIndex;
    }

    @Override
    public void init(final JsonObject json) {
        super.init(json);
        this.secondDeviceId = json.getString("device2.id");
        // An absent channel reads as 0, so a link message without "device2.channel" targets
        // channel index 0 of the second device; an absent device id stays null.
        this.secondChannelIndex = json.getInteger("device2.channel", 0);
    }

    @Override
    public JsonObject toJson() {
        final JsonObject jsonObject = super.toJson();
        jsonObject.putString("device2.id", this.secondDeviceId);
        // The second channel is always written as a number, even when it is still the default 0.
        jsonObject.putNumber("device2.channel", this.secondChannelIndex);
        return jsonObject;
    }

}
