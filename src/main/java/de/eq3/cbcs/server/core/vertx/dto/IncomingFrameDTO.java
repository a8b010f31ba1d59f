/*
 * Holds a frame received from an access point and passed on over the event bus: the access point
 * id, the raw frame bytes, a timestamp and an optional RSSI value. An object is built by the
 * constructor or by init from JSON. toJson turns it back into JSON on top of the parent's fields.
 */
package de.eq3.cbcs.server.core.vertx.dto;

import de.eq3.cbcs.vertx.eventbus.dto.AbstractDataTransferObject;

import org.vertx.java.core.json.JsonObject;

/**
 * Class for AP to Backend Messages
 */
public class IncomingFrameDTO extends AbstractDataTransferObject {

    /**
     * Constant field for the rssi device indicator
     */
    private static final String RSSI_DEVICE = "RSSI_DEVICE";
    private String accessPointId;
    private byte[] frameData;
    private long timeStamp;
    /**
     * Boxed so it can be absent; init sets it to null when the JSON has no RSSI_DEVICE key.
     */
    private Integer rssi;

    public IncomingFrameDTO() {
    }

    public IncomingFrameDTO(String accessPointId, byte[] frameData, long timeStamp, Integer rssi) {
        this.accessPointId = accessPointId;
        this.frameData = frameData;
        this.timeStamp = timeStamp;
        this.rssi = rssi;
    }

    public String getAccessPointId() {
        return accessPointId;
    }

    public void setAccessPointId(String accessPointId) {
        this.accessPointId = accessPointId;
    }

    public byte[] getFrameData() {
        return frameData;
    }

    public void setFrameData(byte[] frameData) {
        this.frameData = frameData;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public Integer getRssi() {
        return rssi;
    }

    public void setRssi(Integer rssi) {
        this.rssi = rssi;
    }

    @Override
    public void init(JsonObject json) {
        super.init(json);
        this.accessPointId = json.getString("accesspoint.id");
        // Frame bytes are read only when their key exists. Otherwise the field keeps its earlier
        // value, which is null on a new object.
        if (json.containsField(EventBusObjectIdentifier.JSON_ELEMENT_FRAME_DATA)) {
            this.frameData = json.getBinary(EventBusObjectIdentifier.JSON_ELEMENT_FRAME_DATA);
        }
        // A missing timestamp becomes 0.
        this.timeStamp = json.getLong(EventBusObjectIdentifier.JSON_ELEMENT_FRAME_TIMESTAMP, 0L);
        this.rssi = json.getInteger(RSSI_DEVICE);
    }

    @Override
    public JsonObject toJson() {
        JsonObject json = super.toJson();
        json.putString("accesspoint.id", accessPointId);
        json.putBinary(EventBusObjectIdentifier.JSON_ELEMENT_FRAME_DATA, frameData);
        json.putNumber(EventBusObjectIdentifier.JSON_ELEMENT_FRAME_TIMESTAMP, timeStamp);
        // A null rssi is passed straight through, so the key is written even when no value was
        // received.
        json.putNumber(RSSI_DEVICE, rssi);
        return json;
    }

}
