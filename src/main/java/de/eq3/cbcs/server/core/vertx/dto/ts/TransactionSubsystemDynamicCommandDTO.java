package de.eq3.cbcs.server.core.vertx.dto.ts;

import org.vertx.java.core.json.JsonObject;

/**
 * This class represents a dynamic command object for the transaction subsystem.
 * It is build on top of the TransactionSubsystemBaseCommandDTO. 
 * This means this DTO has all features an TransactionSubsystemBaseCommandDTO has.
 * All data is send thourgh json frames from and to a verticle.
 * 
 */
public class TransactionSubsystemDynamicCommandDTO extends TransactionSubsystemBaseCommandDTO {

    // the address of the calling verticle
    private String callerId;
    // a request id, created by the caller
    private int requestId;
    // the index of the channel from the device
    private int channelIndex;

    public TransactionSubsystemDynamicCommandDTO() {
    }

    public TransactionSubsystemDynamicCommandDTO(String accessPointId, String deviceId, TransactionSubsystemCommandType commandType,
            String callerId, int requestId, int channelIndex) {
        super(accessPointId, deviceId, commandType);
        this.callerId = callerId;
        this.requestId = requestId;
        this.channelIndex = channelIndex;
    }

    public String getCallerId() {
        return callerId;
    }

    public void setCallerId(String callerId) {
        this.callerId = callerId;
    }

    public int getRequestId() {
        return requestId;
    }

    public void setRequestId(int requesId) {
        this.requestId = requesId;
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
        // Missing fields fall back to "notset" for the caller, -1 for the request id and channel
        // 0, so a receiver can tell an unset caller or request apart from real values.
        this.callerId = json.getString("caller.id", "notset");
        this.requestId = json.getInteger("request.id", -1);
        this.channelIndex = json.getInteger("device.channel", 0);
    }

    @Override
    public JsonObject toJson() {
        JsonObject jsonObject = super.toJson();
        jsonObject.putString("caller.id", this.callerId);
        // Both numbers are written as JSON numbers and read back with getInteger, so they stay
        // within int range.
        jsonObject.putNumber("request.id", this.requestId);
        jsonObject.putNumber("device.channel", this.channelIndex);

        return jsonObject;
    }

}
