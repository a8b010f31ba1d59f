/*
 * Base OTAU command message that tags each command with a caller id, a request id and a command
 * type, serialized under "caller.id", "request.id" and "firmwareupdate.command". Subclasses extend
 * init and toJson by calling these first and then adding their own keys to the same JSON object.
 * The command key is the same one the firmware loader command uses, but its value is decoded here
 * through OTAUCommandType.getByValue.
 */
package de.eq3.cbcs.server.core.vertx.dto.otau.command;

import de.eq3.cbcs.vertx.eventbus.dto.AbstractDataTransferObject;

import org.vertx.java.core.json.JsonObject;

public class OTAUBaseCommandDTO extends AbstractDataTransferObject {

    private String callerId;
    private int requestId;
    private OTAUCommandType commandType;

    public OTAUBaseCommandDTO() {
    }

    public OTAUBaseCommandDTO(final String callerId, final int requestId, final OTAUCommandType commandType) {
        this.callerId = callerId;
        this.requestId = requestId;
        this.commandType = commandType;
    }

    public OTAUCommandType getCommandType() {
        return commandType;
    }

    public void setCommandType(final OTAUCommandType commandType) {
        this.commandType = commandType;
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

    @Override
    public void init(final JsonObject jsonObject) {
        super.init(jsonObject);
        // Missing ids fall back to defaults, "notset" for the caller and -1 for the request, so an
        // incomplete message still initializes. The command type has no such default and depends
        // on how getByValue handles its input.
        this.callerId = jsonObject.getString("caller.id", "notset");
        this.requestId = jsonObject.getInteger("request.id", -1);
        this.commandType = OTAUCommandType.getByValue(jsonObject.getString("firmwareupdate.command"));
    }

    @Override
    public JsonObject toJson() {
        final JsonObject jsonObject = super.toJson();
        jsonObject.putString("caller.id", this.callerId);
        jsonObject.putNumber("request.id", this.requestId);
        // commandType must be set before serializing, because toString is called on it directly.
        jsonObject.putString("firmwareupdate.command", this.commandType.toString());
        return jsonObject;
    }

}
