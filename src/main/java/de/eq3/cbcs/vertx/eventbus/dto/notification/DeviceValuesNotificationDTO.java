/*
 * Device-level version of DeviceChannelValuesNotificationDTO, with the same map and the same
 * "device.parameters.values" key but no channel index. getNotificationDTO uses it for service
 * data, the end-of-service-data response and the routing table.
 */
package de.eq3.cbcs.vertx.eventbus.dto.notification;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.vertx.java.core.json.JsonObject;

public class DeviceValuesNotificationDTO extends DeviceNotificationDTO {

    private Map<String, Object> values;

    /**
     * Unlike the channel version, this constructor leaves values null. The put, get and key
     * accessors and toJson all need init or the full constructor to run first.
     */
    public DeviceValuesNotificationDTO() {
    }

    public DeviceValuesNotificationDTO(String accessPointId, String deviceId, String callerId, int requestId, BackendNotificationType notificationType, Map<String, Object> values) {
        super(accessPointId, deviceId, callerId, requestId, notificationType);
        this.values = values;
    }

    public void putDeviceParameter(String key, Object value) {
        values.put(key, value);
    }

    public Object getDeviceParameter(String key) {
        return values.get(key);
    }

    public Set<String> getDeviceParameterKeys() {
        // Returns the map's own key set, so removing keys from it removes entries.
        return values.keySet();
    }

    @Override
    public void init(JsonObject json) {
        super.init(json);
        JsonObject valuesObject = json.getObject("device.parameters.values");
        if (valuesObject != null) {
            // Both branches assign a map, so after init the accessors work even when the JSON had
            // no values object.
            values = valuesObject.toMap();
        }
        else {
            values = new HashMap<String, Object>();
        }
    }

    @Override
    public JsonObject toJson() {
        JsonObject jsonObject = super.toJson();
        // Wraps the current map as the nested JSON object, which needs values to be non-null.
        jsonObject.putObject("device.parameters.values", new JsonObject(values));
        return jsonObject;
    }

}
