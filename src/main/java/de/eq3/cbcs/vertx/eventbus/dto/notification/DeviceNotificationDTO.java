/*
 * Adds a device id, stored under "device.id", to the access-point notification. It is the common
 * parent of the device- and channel-level DTOs here, and getNotificationDTO uses it directly for
 * DEVICE_EXCLUDED, DEVICE_INCLUSION_REJECTED and UNREACH.
 */
package de.eq3.cbcs.vertx.eventbus.dto.notification;

import org.vertx.java.core.json.JsonObject;

public class DeviceNotificationDTO extends AccessPointNotificationDTO {

    private String deviceId;

    public DeviceNotificationDTO() {
    }

    public DeviceNotificationDTO(String accessPointId, String deviceId, String callerId, int requestId, BackendNotificationType notificationType) {
        super(accessPointId, callerId, requestId, notificationType);
        this.deviceId = deviceId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    @Override
    public void init(JsonObject json) {
        super.init(json);
        // No default is given, so a missing "device.id" leaves deviceId null, and toJson then
        // writes that null back.
        this.deviceId = json.getString("device.id");
    }

    @Override
    public JsonObject toJson() {
        JsonObject jsonObject = super.toJson();
        jsonObject.putString("device.id", this.deviceId);
        return jsonObject;
    }
}
