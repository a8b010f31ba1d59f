/*
 * Device notification for DEVICE_UPDATE_STATE_CHANGED that carries the update state as plain text
 * under "device.updatestate". The string is passed through without parsing or checking.
 */
package de.eq3.cbcs.vertx.eventbus.dto.notification;

import org.vertx.java.core.json.JsonObject;

public class DeviceUpdateStateNotificationDTO extends DeviceNotificationDTO {

    private String updateState;

    public DeviceUpdateStateNotificationDTO() {
    }

    public DeviceUpdateStateNotificationDTO(String accessPointId, String deviceId, String callerId, int requestId, BackendNotificationType notificationType, String updateState) {
        super(accessPointId, deviceId, callerId, requestId, notificationType);
        this.updateState = updateState;
    }

    public String getUpdateState() {
        return updateState;
    }

    public void setUpdateState(String updateState) {
        this.updateState = updateState;
    }

    @Override
    public void init(JsonObject json) {
        super.init(json);
        // A missing key gives null, with no default.
        this.updateState = json.getString("device.updatestate");
    }

    @Override
    public JsonObject toJson() {
        JsonObject jsonObject = super.toJson();
        jsonObject.putString("device.updatestate", this.updateState);
        return jsonObject;
    }

}
