/*
 * Stand-in for the Eclipse SmartHome framework class of the same name (not served by any registry
 * here), written from its callers in this project: only the members they use.
 */
package org.eclipse.smarthome.config.core;

import java.util.HashMap;
import java.util.Map;

/** The configuration values of a thing. */
public class Configuration {

    private final Map<String, Object> properties = new HashMap<String, Object>();

    public Configuration(Map<String, Object> properties) {
        this.properties.putAll(properties);
    }

    public Object get(String key) {
        return properties.get(key);
    }

    public void put(String key, Object value) {
        // Values are stored as given, while the framework's Configuration normalizes numbers to
        // BigDecimal.
        properties.put(key, value);
    }

    public Map<String, Object> getProperties() {
        return new HashMap<String, Object>(properties);
    }
}
