/*
 * Root of the command DTO tree, holding the header that all commands share: caller id, request id
 * and command type. Every subclass's init and toJson call super first. A message is therefore read
 * and written from this header outward, one level at a time, under the keys in
 * CommonEventBusIdentifier.
 */
package de.eq3.cbcs.vertx.eventbus.dto.command;

import de.eq3.cbcs.vertx.eventbus.dto.AbstractDataTransferObject;
import de.eq3.cbcs.vertx.eventbus.dto.CommonEventBusIdentifier;

import org.vertx.java.core.json.JsonObject;

public class BaseCommandDTO extends AbstractDataTransferObject implements ICommandDTO {

    private String callerId;
    private int requestId;
    private BackendCommandType commandType;

    public BaseCommandDTO() {
    }

    public BaseCommandDTO(final String callerId, final int requestId, final BackendCommandType commandType) {
        this.callerId = callerId;
        this.requestId = requestId;
        this.commandType = commandType;
    }

    @Override
    public String getCallerId() {
        return callerId;
    }

    @Override
    public void setCallerId(final String callerId) {
        this.callerId = callerId;
    }

    @Override
    public int getRequestId() {
        return requestId;
    }

    @Override
    public void setRequestId(final int requestId) {
        this.requestId = requestId;
    }

    @Override
    public BackendCommandType getCommandType() {
        return commandType;
    }

    @Override
    public void setCommandType(final BackendCommandType commandType) {
        this.commandType = commandType;
    }

    @Override
    public void init(final JsonObject json) {
        super.init(json);
        // Missing keys fall back to "notset" and -1. The command string goes through getByValue,
        // so an absent or unknown command becomes UNKNOWN and never null.
        callerId = json.getString(CommonEventBusIdentifier.JSON_ELEMENT_HMIP_CALLER_ID, "notset");
        requestId = json.getInteger(CommonEventBusIdentifier.JSON_ELEMENT_HMIP_REQUEST_ID, -1);
        commandType = BackendCommandType.getByValue(json.getString(CommonEventBusIdentifier.JSON_ELEMENT_HMIP_COMMAND));
    }

    @Override
    public JsonObject toJson() {
        final JsonObject jsonObject = super.toJson();
        jsonObject.putString(CommonEventBusIdentifier.JSON_ELEMENT_HMIP_CALLER_ID, callerId);
        jsonObject.putNumber(CommonEventBusIdentifier.JSON_ELEMENT_HMIP_REQUEST_ID, requestId);
        // commandType must be set before this call, because a null type throws
        // NullPointerException here. The no-arg constructor leaves it null until init or
        // setCommandType runs.
        jsonObject.putString(CommonEventBusIdentifier.JSON_ELEMENT_HMIP_COMMAND, commandType.getValue());
        return jsonObject;
    }
}
