/*
 * Device notification that also carries a raw frame as bytes, plus a caller id and a request id,
 * stored under "frame.data", "caller.id" and "request.id". These keys sit on top of the
 * notification type and device keys. init and toJson chain through two superclass levels before
 * handling these three fields on the shared JSON object.
 */
package de.eq3.cbcs.server.core.vertx.dto.otau.notification;

import org.vertx.java.core.json.JsonObject;

public class OTAUGenericDeviceFrameDTO extends OTAUGenericDeviceDTO {

    private String callerId;
    private int requestId;
    /**
     * The constructor, getter and setter pass the array reference through unchanged, so a caller
     * that changes the array also changes what this object serializes.
     */
    private byte[] frameData;

    public OTAUGenericDeviceFrameDTO() {
    }

    public OTAUGenericDeviceFrameDTO(final OTAUNotificationType notificationType, final String accessPointId, final String deviceId, final String callerId, final int requestId,
            final byte[] frameData) {
        super(notificationType, accessPointId, deviceId);

        this.callerId = callerId;
        this.requestId = requestId;
        this.frameData = frameData;
    }

    public String getCallerId() {
        return callerId;
    }

    public void setCallerId(final String callerId) {
        this.callerId = callerId;
    }

    public int getRequestId() {
        return requestId;
    }

    public void setRequestId(final int requestId) {
        this.requestId = requestId;
    }

    public byte[] getFrameData() {
        return frameData;
    }

    public void setFrameData(final byte[] frameData) {
        this.frameData = frameData;
    }

    @Override
    public void init(final JsonObject jsonObject) {
        super.init(jsonObject);
        // These keys have no defaults, unlike the command base class, which falls back to "notset"
        // and -1. requestId is unboxed into an int, so a null result from getInteger would throw a
        // NullPointerException.
        this.callerId = jsonObject.getString("caller.id");
        this.requestId = jsonObject.getInteger("request.id");
        this.frameData = jsonObject.getBinary("frame.data");
    }

    @Override
    public JsonObject toJson() {
        final JsonObject jsonObject = super.toJson();
        jsonObject.putString("caller.id", this.callerId);
        jsonObject.putNumber("request.id", this.requestId);
        // The bytes go under "frame.data" and are read back with getBinary in init, so both sides
        // must use the binary accessors.
        jsonObject.putBinary("frame.data", this.frameData);
        return jsonObject;
    }

}
