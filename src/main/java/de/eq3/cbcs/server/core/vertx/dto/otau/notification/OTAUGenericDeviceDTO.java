/*
 * Notification that names the device and access point it concerns, adding "accesspoint.id" and
 * "device.id" to the notification type key of the base class. These are the same two keys the
 * generic device command uses. This class is in turn the base of the frame notification, which
 * extends init and toJson the same way.
 */
package de.eq3.cbcs.server.core.vertx.dto.otau.notification;

import org.vertx.java.core.json.JsonObject;

public class OTAUGenericDeviceDTO extends OTAUBaseNotificationDTO {

    private String accessPointId;
    private String deviceId;

    public OTAUGenericDeviceDTO() {
    }

    public OTAUGenericDeviceDTO(final OTAUNotificationType notificationType, final String accessPointId, final String deviceId) {
        super(notificationType);
        this.accessPointId = accessPointId;
        this.deviceId = deviceId;
    }

    public String getAccessPointId() {
        return accessPointId;
    }

    public void setAccessPointId(final String accessPointId) {
        this.accessPointId = accessPointId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(final String deviceId) {
        this.deviceId = deviceId;
    }

    @Override
    public void init(final JsonObject jsonObject) {
        super.init(jsonObject);
        // Both ids are read without a fallback, unlike the caller and request ids in the command
        // base class.
        this.accessPointId = jsonObject.getString("accesspoint.id");
        this.deviceId = jsonObject.getString("device.id");
    }

    @Override
    public JsonObject toJson() {
        final JsonObject jsonObject = super.toJson();
        // super.toJson runs first, so these keys land in the object that already holds the
        // notification type.
        jsonObject.putString("accesspoint.id", this.accessPointId);
        jsonObject.putString("device.id", this.deviceId);
        return jsonObject;
    }

}
