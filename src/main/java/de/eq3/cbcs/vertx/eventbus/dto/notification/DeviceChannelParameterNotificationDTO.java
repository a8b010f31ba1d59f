/*
 * Channel notification that names one parameter under "device.parameter.name". getNotificationDTO
 * creates it for UNKNOWN_PARAMETER and MISSING_NON_OPTIONAL_PARAMETER.
 */
package de.eq3.cbcs.vertx.eventbus.dto.notification;

import org.vertx.java.core.json.JsonObject;

public class DeviceChannelParameterNotificationDTO extends DeviceChannelNotificationDTO {

    private String parameterName;

    public DeviceChannelParameterNotificationDTO() {
    }

    public DeviceChannelParameterNotificationDTO(String accessPointId, String deviceId, int channelIndex, String callerId, int requestId, BackendNotificationType notificationType,
                                                 String parameterName) {
        super(accessPointId, deviceId, channelIndex, callerId, requestId, notificationType);
        this.parameterName = parameterName;
    }

    public String getParameterName() {
        return parameterName;
    }

    public void setParameterName(String parameterName) {
        this.parameterName = parameterName;
    }

    @Override
    public void init(JsonObject json) {
        super.init(json);
        // No default is given, so a missing key leaves parameterName null, and toJson then writes
        // that null back under the same key.
        this.parameterName = json.getString("device.parameter.name");
    }

    @Override
    public JsonObject toJson() {
        JsonObject jsonObject = super.toJson();
        jsonObject.putString("device.parameter.name", this.parameterName);
        return jsonObject;
    }

}
