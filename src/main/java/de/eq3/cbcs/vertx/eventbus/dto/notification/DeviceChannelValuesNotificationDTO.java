/*
 * Channel notification with a free-form map from parameter name to value, carried as the JSON
 * object "device.parameters.values". The put, get and key accessors work on that map directly. It
 * serves received and requested status and config data, and CentralDeviceCommandNotificationDTO
 * extends it.
 */
package de.eq3.cbcs.vertx.eventbus.dto.notification;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.vertx.java.core.json.JsonObject;

public class DeviceChannelValuesNotificationDTO extends DeviceChannelNotificationDTO {

    private Map<String, Object> values;

    public DeviceChannelValuesNotificationDTO() {
        // Starting with an empty map lets putDeviceParameter work before init is called.
        values = new HashMap<String, Object>();
    }

    public DeviceChannelValuesNotificationDTO(String accessPointId, String deviceId, int channelIndex, String callerId, int requestId, BackendNotificationType notificationType,
                                              Map<String, Object> values) {
        super(accessPointId, deviceId, channelIndex, callerId, requestId, notificationType);
        // The map is kept by reference and must not be null, because the accessors and toJson use
        // it directly.
        this.values = values;
    }

    public void putDeviceParameter(String key, Object value) {
        values.put(key, value);
    }

    public Object getDeviceParameter(String key) {
        return values.get(key);
    }

    public Set<String> getDeviceParameterKeys() {
        // Returns the map's own key set, so removing keys from it removes entries from this DTO.
        return values.keySet();
    }

    @Override
    public void init(JsonObject json) {
        super.init(json);
        JsonObject valuesObject = json.getObject("device.parameters.values");
        if (valuesObject != null) {
            // The parsed map replaces the old one. When the object is absent, a new empty map is
            // used instead of keeping earlier entries.
            values = valuesObject.toMap();
        }
        else {
            values = new HashMap<String, Object>();
        }
    }

    @Override
    public JsonObject toJson() {
        JsonObject jsonObject = super.toJson();
        // Wraps the current map as the nested JSON object.
        jsonObject.putObject("device.parameters.values", new JsonObject(values));
        return jsonObject;
    }

}
