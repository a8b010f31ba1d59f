package de.eq3.cbcs.vertx.eventbus.dto.notification;

import de.eq3.cbcs.vertx.eventbus.dto.IDataTransferObject;

/**
 * A notification of the server on the event bus: the caller and request it answers, and its type.
 */
public interface INotificationDTO extends IDataTransferObject {

    String getCallerId();

    void setCallerId(String callerId);

    /**
     * Ties the notification to the command with the same caller id and request id.
     */
    int getRequestId();

    void setRequestId(int requestId);

    BackendNotificationType getNotificationType();

    void setNotificationType(BackendNotificationType notificationType);
}
