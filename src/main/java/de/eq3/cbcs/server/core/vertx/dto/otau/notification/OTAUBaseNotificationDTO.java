/*
 * Base OTAU notification message carrying only a notification type, stored under
 * "firmwareupdate.notification". init maps the stored string back through
 * OTAUNotificationType.getByValue, and toJson writes the type's toString form, so the two must
 * agree for a notification to survive a round trip. The device and frame notifications layer their
 * own fields on top of this.
 */
package de.eq3.cbcs.server.core.vertx.dto.otau.notification;

import de.eq3.cbcs.vertx.eventbus.dto.AbstractDataTransferObject;

import org.vertx.java.core.json.JsonObject;

public class OTAUBaseNotificationDTO extends AbstractDataTransferObject {

    private OTAUNotificationType notificationType;

    public OTAUBaseNotificationDTO() {
    }

    public OTAUBaseNotificationDTO(final OTAUNotificationType notificationType) {
        this.notificationType = notificationType;
    }

    public OTAUNotificationType getNotificationType() {
        return notificationType;
    }

    public void setNotificationType(final OTAUNotificationType notificationType) {
        this.notificationType = notificationType;
    }

    @Override
    public void init(final JsonObject jsonObject) {
        super.init(jsonObject);
        this.notificationType = OTAUNotificationType.getByValue(jsonObject.getString("firmwareupdate.notification"));
    }

    @Override
    public JsonObject toJson() {
        final JsonObject jsonObject = super.toJson();
        // notificationType must be set before this call, because toString is invoked on it
        // directly.
        jsonObject.putString("firmwareupdate.notification", this.notificationType.toString());
        return jsonObject;
    }

}
