/*
 * Reply from an OTAU handler that names the handler by id and gives a response code, serialized
 * under "otau.handler.id" and "otau.handler.response.code". Unlike the command and notification
 * types, the code is decoded with the enum's own valueOf. It therefore round-trips only while
 * toString yields the constant's exact name.
 */
package de.eq3.cbcs.server.core.vertx.dto.otau.response;

import de.eq3.cbcs.vertx.eventbus.dto.AbstractDataTransferObject;

import org.vertx.java.core.json.JsonObject;

public class OTAUBaseHandlerResponseDTO extends AbstractDataTransferObject {

    private String handlerId;
    private OTAUHandlerResponseCode handlerResponseCode;

    public OTAUBaseHandlerResponseDTO() {
    }

    public OTAUBaseHandlerResponseDTO(final String handlerId, final OTAUHandlerResponseCode handlerResponseCode) {
        this.handlerId = handlerId;
        this.handlerResponseCode = handlerResponseCode;
    }

    public String getHandlerId() {
        return handlerId;
    }

    public void setHandlerId(final String handlerId) {
        this.handlerId = handlerId;
    }

    public OTAUHandlerResponseCode getHandlerResponseCode() {
        return handlerResponseCode;
    }

    public void setHandlerResponseCode(final OTAUHandlerResponseCode handlerResponseCode) {
        this.handlerResponseCode = handlerResponseCode;
    }

    @Override
    public void init(final JsonObject jsonObject) {
        super.init(jsonObject);
        this.handlerId = jsonObject.getString("otau.handler.id");
        // Enum.valueOf throws an IllegalArgumentException for a string that names no constant, and
        // a NullPointerException for a null string.
        this.handlerResponseCode = OTAUHandlerResponseCode.valueOf(jsonObject.getString("otau.handler.response.code"));
    }

    @Override
    public JsonObject toJson() {
        final JsonObject jsonObject = super.toJson();
        jsonObject.putString("otau.handler.id", this.handlerId);
        // handlerResponseCode must be set, because toString is called on it.
        jsonObject.putString("otau.handler.response.code", this.handlerResponseCode.toString());
        return jsonObject;
    }

}
