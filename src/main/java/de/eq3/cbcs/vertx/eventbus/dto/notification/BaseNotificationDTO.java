/*
 * Holds the three fields every notification shown here carries: caller id, request id and
 * notification type. It reads and writes them under the keys "caller.id", "request.id" and
 * "notification.type". The subclasses in these files call super.init and super.toJson first and
 * then add their own keys, so one JSON object gathers the fields from every level of the chain.
 */
package de.eq3.cbcs.vertx.eventbus.dto.notification;

import de.eq3.cbcs.vertx.eventbus.dto.AbstractDataTransferObject;

import org.vertx.java.core.json.JsonObject;

public class BaseNotificationDTO extends AbstractDataTransferObject implements INotificationDTO {

    private String callerId;
    private int requestId;
    private BackendNotificationType notificationType;

    public BaseNotificationDTO() {
    }

    public BaseNotificationDTO(String callerId, int requestId, BackendNotificationType notificationType) {
        this.callerId = callerId;
        this.requestId = requestId;
        this.notificationType = notificationType;
    }

    @Override
    public String getCallerId() {
        return callerId;
    }

    @Override
    public void setCallerId(String callerId) {
        this.callerId = callerId;
    }

    @Override
    public int getRequestId() {
        return requestId;
    }

    @Override
    public void setRequestId(int requestId) {
        this.requestId = requestId;
    }

    @Override
    public BackendNotificationType getNotificationType() {
        return notificationType;
    }

    @Override
    public void setNotificationType(BackendNotificationType notificationType) {
        this.notificationType = notificationType;
    }

    /**
     * super.init runs first, then each field falls back to a default when its key is missing:
     * "notset", -1 and UNKNOWN. A type code that is present but has no constant also becomes
     * UNKNOWN through getByValue.
     */
    @Override
    public void init(JsonObject json) {
        super.init(json);
        callerId = json.getString("caller.id", "notset");
        requestId = json.getInteger("request.id", -1);
        int notificationTypeIntValue = json.getInteger("notification.type", BackendNotificationType.UNKNOWN.getValue());
        notificationType = BackendNotificationType.getByValue(notificationTypeIntValue);
    }

    /**
     * notificationType must be set before this is called, because getValue is called on it. After
     * the no-arg constructor it stays null until a setter or init fills it.
     */
    @Override
    public JsonObject toJson() {
        JsonObject jsonObject = super.toJson();
        jsonObject.putString("caller.id", callerId);
        jsonObject.putNumber("request.id", requestId);
        jsonObject.putNumber("notification.type", notificationType.getValue());
        return jsonObject;
    }
}
