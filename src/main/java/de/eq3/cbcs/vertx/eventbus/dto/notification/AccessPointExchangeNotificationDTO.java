/*
 * Signals that one access point is exchanged for another by carrying the new access point id next
 * to the old one, which the parent holds under "accesspoint.id"; the new id travels under
 * "accesspoint.exchange.id".
 */
package de.eq3.cbcs.vertx.eventbus.dto.notification;

import org.vertx.java.core.json.JsonObject;

public class AccessPointExchangeNotificationDTO extends AccessPointNotificationDTO {

    private String newAccessPointId;

    public AccessPointExchangeNotificationDTO() {
    }

    public AccessPointExchangeNotificationDTO(final String accessPointId, final String callerId, int requestId, final BackendNotificationType notificationType,
            final String newAccessPointId) {
        super(accessPointId, callerId, requestId, notificationType);
        this.newAccessPointId = newAccessPointId;
    }

    public String getNewAccessPointId() {
        return this.newAccessPointId;
    }

    public void setNewAccessPointId(String newAccessPointId) {
        this.newAccessPointId = newAccessPointId;
    }

    @Override
    public void init(JsonObject json) {
        super.init(json);
        // An absent key leaves the new id null; nothing here checks that it differs from the old
        // id.
        this.newAccessPointId = json.getString("accesspoint.exchange.id");
    }

    @Override
    public JsonObject toJson() {
        final JsonObject jsonObject = super.toJson();
        jsonObject.putString("accesspoint.exchange.id", this.newAccessPointId);
        return jsonObject;
    }

}
