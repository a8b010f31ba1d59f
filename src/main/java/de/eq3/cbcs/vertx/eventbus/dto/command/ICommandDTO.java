package de.eq3.cbcs.vertx.eventbus.dto.command;

import de.eq3.cbcs.vertx.eventbus.dto.IDataTransferObject;

/**
 * A command sent to the server on the event bus: who asks, under which request id, and what.
 */
public interface ICommandDTO extends IDataTransferObject {

    String getCallerId();

    void setCallerId(String callerId);

    /**
     * Notifications that answer this command carry the same caller id and request id back.
     */
    int getRequestId();

    void setRequestId(int requestId);

    BackendCommandType getCommandType();

    void setCommandType(BackendCommandType commandType);
}
