/*
 * Adds a map of named parameter values to a link command, reachable through single-key lookups or
 * as the whole map, and sent as a nested JSON object under "device.parameters.values".
 */
package de.eq3.cbcs.vertx.eventbus.dto.command;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.vertx.java.core.json.JsonObject;

public class LinkValuesCommandDTO extends LinkCommandDTO {

    /**
     * Set by the no-argument constructor and by init; it is null only if the full constructor is
     * given null.
     */
    private Map<String, Object> values;

    public LinkValuesCommandDTO() {
        this.values = new HashMap<String, Object>();
    }

    public LinkValuesCommandDTO(final String accessPointId, final String deviceId, int channelIndex, final String callerId, int requestId, final BackendCommandType commandType,
            final String secondDeviceId, int secondChannelIndex, Map<String, Object> values) {
        super(accessPointId, deviceId, channelIndex, callerId, requestId, commandType, secondDeviceId, secondChannelIndex);
        // The caller's map is kept as is, so entries added through putDeviceParameter appear in it
        // as well.
        this.values = values;
    }

    public void putDeviceParameter(final String key, final Object value) {
        values.put(key, value);
    }

    public Object getDeviceParameter(final String key) {
        return values.get(key);
    }

    public Set<String> getDeviceParameterKeys() {
        return values.keySet();
    }

    public Map<String, Object> getValues() {
        return values;
    }

    @Override
    public void init(JsonObject json) {
        super.init(json);
        final JsonObject valuesObject = json.getObject("device.parameters.values");
        // When the nested object is absent the map becomes empty rather than null, so the lookup
        // methods and toJson keep working after reading any link message.
        if (valuesObject != null) {
            this.values = valuesObject.toMap();
        }
        else {
            this.values = new HashMap<String, Object>();
        }
    }

    @Override
    public JsonObject toJson() {
        final JsonObject jsonObject = super.toJson();
        jsonObject.putObject("device.parameters.values", new JsonObject(values));
        return jsonObject;
    }

}
