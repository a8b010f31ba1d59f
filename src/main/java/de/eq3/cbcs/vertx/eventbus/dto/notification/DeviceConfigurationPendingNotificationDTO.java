/*
 * Device notification with a single Boolean flag, which getNotificationDTO creates for
 * DEVICE_CONFIGURATION_PENDING_CHANGED. The flag is read and written under
 * "device.parameters.values", the same key the values DTOs use for a nested object, but here the
 * value is a boolean.
 */
package de.eq3.cbcs.vertx.eventbus.dto.notification;

import org.vertx.java.core.json.JsonObject;

public class DeviceConfigurationPendingNotificationDTO extends DeviceNotificationDTO {

    /**
     * A boxed Boolean, so it can stay null when the flag is absent.
     */
    private Boolean configurationPending;

    public DeviceConfigurationPendingNotificationDTO() {
    }

    public DeviceConfigurationPendingNotificationDTO(String accessPointId, String deviceId, String callerId, int requestId, BackendNotificationType notificationType,
                                                     Boolean configurationPending) {
        super(accessPointId, deviceId, callerId, requestId, notificationType);
        this.configurationPending = configurationPending;
    }

    public Boolean getConfigurationPending() {
        return configurationPending;
    }

    public void setConfigurationPending(Boolean configurationPending) {
        this.configurationPending = configurationPending;
    }

    @Override
    public void init(JsonObject json) {
        super.init(json);
        // Returns null when the key is missing. It throws if the key holds a non-boolean value,
        // such as the object the values DTOs write under this key.
        configurationPending = json.getBoolean("device.parameters.values");
    }

    @Override
    public JsonObject toJson() {
        JsonObject jsonObject = super.toJson();
        jsonObject.putBoolean("device.parameters.values", this.configurationPending);
        return jsonObject;
    }

}
