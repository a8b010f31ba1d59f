/*
 * Channel command that also carries a map of parameter names to values, sent as a nested JSON
 * object under "device.parameters.values". The put, get and key-set accessors all work on that one
 * map. init replaces the map with the parsed object, and toJson wraps it in a new JsonObject.
 */
package de.eq3.cbcs.vertx.eventbus.dto.command;

import de.eq3.cbcs.vertx.eventbus.dto.CommonEventBusIdentifier;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.vertx.java.core.json.JsonObject;

public class DeviceChannelValuesCommandDTO extends DeviceChannelCommandDTO {

    private Map<String, Object> values;

    public DeviceChannelValuesCommandDTO() {
        super();
        // Starts with an empty map, so putDeviceParameter works even before init.
        this.values = new HashMap<>();
    }

    public DeviceChannelValuesCommandDTO(final String accessPointId, final String deviceId, final int channelIndex,
                                         final String callerId, final int requestId, final BackendCommandType commandType,
                                         final Map<String, Object> values) {
        super(accessPointId, deviceId, channelIndex, callerId, requestId, commandType);
        // The caller's map is stored as given, so later changes the caller makes show up in this
        // DTO. It must not be null, because the accessors and toJson use it directly.
        this.values = values;

    }

    public void putDeviceParameter(final String key, final Object value) {
        values.put(key, value);
    }

    public Object getDeviceParameter(final String key) {
        return values.get(key);
    }

    public Set<String> getDeviceParameterKeys() {
        // Returns the map's live key set, so removing a key from it removes that parameter.
        return values.keySet();
    }

    public Map<String, Object> getValues() {
        return values;
    }

    @Override
    public void init(final JsonObject json) {
        super.init(json);
        final JsonObject valuesObject = json.getObject(CommonEventBusIdentifier.JSON_ELEMENT_HMIP_DEVICE_VALUES);
        if (valuesObject != null) {
            // Replaces the whole map rather than merging, so parameters put before init are
            // dropped.
            values = valuesObject.toMap();
        } else {
            // An absent values object gives an empty map rather than null, so the accessors keep
            // working.
            values = new HashMap<>();
        }
    }

    @Override
    public JsonObject toJson() {
        final JsonObject jsonObject = super.toJson();
        jsonObject.putObject(CommonEventBusIdentifier.JSON_ELEMENT_HMIP_DEVICE_VALUES, new JsonObject(values));
        return jsonObject;
    }
}
