package de.eq3.cbcs.server.core.vertx.dto.ts;

import org.vertx.java.core.json.JsonObject;

/**
 * This class represents a dynamic command object for device linking to the transaction subsystem.
 * It is build on top of the TransactionSubsystemDynamicCommandDTO. This means this DTO has all features an TransactionSubsystemDynamicCommandDTO has.
 * All data is send thourgh json frames from and to a verticle.
 * 
 */
public class TransactionSubsystemDynamicLinkCommandDTO extends TransactionSubsystemDynamicCommandDTO {

    // a second device for a link command
    private String secondDeviceId;

    // the index of the channel from the second device
    private int secondChannelIndex;

    public TransactionSubsystemDynamicLinkCommandDTO() {
    }

    public TransactionSubsystemDynamicLinkCommandDTO(String accessPointId, String deviceId, TransactionSubsystemCommandType commandType,
            String callerId, int requestId, int channelIndex, String secondDeviceId, int secondChannelIndex) {
        super(accessPointId, deviceId, commandType, callerId, requestId, channelIndex);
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
    public void init(JsonObject json) {
        // The parent init runs first so every base and dynamic field is filled before the link
        // fields are added.
        super.init(json);

        this.secondDeviceId = json.getString("device2.id");
        // A missing second channel reads as 0, the same default as the first channel, while a
        // missing second device id stays null.
        this.secondChannelIndex = json.getInteger("device2.channel", 0);
    }

    @Override
    public JsonObject toJson() {
        JsonObject jsonObject = super.toJson();

        jsonObject.putString("device2.id", this.secondDeviceId);
        jsonObject.putNumber("device2.channel", this.secondChannelIndex);

        return jsonObject;
    }

}
