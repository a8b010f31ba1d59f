/*
 * Handler response that also names the device it concerns, adding one string key,
 * "otau.handler.response.device.id", to the handler id and response code written by the base
 * class. init and toJson call the superclass first, so a malformed response code fails in valueOf
 * before the device id is read.
 */
package de.eq3.cbcs.server.core.vertx.dto.otau.response;

import org.vertx.java.core.json.JsonObject;

public class OTAUDeviceIDHandlerResponseDTO extends OTAUBaseHandlerResponseDTO {

    private String deviceID;

    public OTAUDeviceIDHandlerResponseDTO() {
    }

    public OTAUDeviceIDHandlerResponseDTO(final String handlerId, final OTAUHandlerResponseCode handlerResponseCode, final String deviceID) {
        super(handlerId, handlerResponseCode);
        this.deviceID = deviceID;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(final String deviceID) {
        this.deviceID = deviceID;
    }

    @Override
    public void init(final JsonObject jsonObject) {
        super.init(jsonObject);
        // Read without a default, so an absent key leaves deviceID as whatever getString returns
        // for a missing entry.
        this.deviceID = jsonObject.getString("otau.handler.response.device.id");
    }

    @Override
    public JsonObject toJson() {
        final JsonObject jsonObject = super.toJson();
        jsonObject.putString("otau.handler.response.device.id", this.deviceID);
        return jsonObject;
    }

}
