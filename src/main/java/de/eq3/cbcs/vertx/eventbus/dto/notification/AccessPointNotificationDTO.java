/*
 * Base for notifications about one access point: adds the access point id to the base notification
 * fields and maps it under "accesspoint.id". Subclasses call init and toJson on this class first,
 * so the id is read before their own fields and written into the same object.
 */
package de.eq3.cbcs.vertx.eventbus.dto.notification;

import org.vertx.java.core.json.JsonObject;

public class AccessPointNotificationDTO extends BaseNotificationDTO {

    private String accessPointId;

    public AccessPointNotificationDTO() {
    }

    public AccessPointNotificationDTO(final String accessPointId, final String callerId, int requestId, final BackendNotificationType notificationType) {
        super(callerId, requestId, notificationType);
        this.accessPointId = accessPointId;
    }

    public String getAccessPointId() {
        return accessPointId;
    }

    public void setAccessPointId(String accessPointId) {
        this.accessPointId = accessPointId;
    }

    @Override
    public void init(final JsonObject json) {
        super.init(json);
        // A missing key leaves the id null.
        accessPointId = json.getString("accesspoint.id");
    }

    @Override
    public JsonObject toJson() {
        final JsonObject jsonObject = super.toJson();
        jsonObject.putString("accesspoint.id", accessPointId);
        return jsonObject;
    }
}
