package de.eq3.cbcs.server.core.vertx.dto.ts;

import org.vertx.java.core.json.JsonObject;

/**
 * This class represents a dynamic response command object for the transaction subsystem.
 * It is build on top of the TransactionSubsystemDynamicCommandDTO. This means this DTO has all features an TransactionSubsystemDynamicCommandDTO has.
 * All data is send thourgh json frames from and to a verticle.
 * 
 */
public class TransactionSubsystemDynamicResponseCommandDTO extends TransactionSubsystemDynamicCommandDTO {

    // the raw frame data of the response
    private byte[] frameData;

    public TransactionSubsystemDynamicResponseCommandDTO() {
    }

    public TransactionSubsystemDynamicResponseCommandDTO(String accessPointId, String deviceId, TransactionSubsystemCommandType commandType,
            String callerId, int requestId, int channelIndex, byte[] frameData) {
        super(accessPointId, deviceId, commandType, callerId, requestId, channelIndex);
        this.frameData = frameData;
    }

    public byte[] getFrameData() {
        return frameData;
    }

    public void setFrameData(byte[] frameData) {
        this.frameData = frameData;
    }

    @Override
    public void init(JsonObject json) {
        super.init(json);

        // A frame without data yields an empty array instead of null, so callers can read its
        // length without a null check.
        if (json.containsField("frame.data")) {
            this.frameData = json.getBinary("frame.data");
        } else {
            this.frameData = new byte[0];
        }
    }

    @Override
    public JsonObject toJson() {
        JsonObject jsonObject = super.toJson();

        // The bytes go into the JSON as binary data and are read back with getBinary in init.
        jsonObject.putBinary("frame.data", this.frameData);

        return jsonObject;
    }

}
