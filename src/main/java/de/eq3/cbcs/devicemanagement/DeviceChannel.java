package de.eq3.cbcs.devicemanagement;

import java.util.concurrent.ConcurrentHashMap;

/**
 * One channel of a device with the last known values of its parameters.
 */
public class DeviceChannel {

    /**
     * Immutable; the timestamp shows only in toString.
     */
    private static class ParameterValue implements IParameterValue {

        private final Object value;
        private final long timestamp;

        ParameterValue(Object value, long timestamp) {
            this.value = value;
            this.timestamp = timestamp;
        }

        @Override
        public Object getValue() {
            return value;
        }

        @Override
        public String toString() {
            return value + "@" + timestamp;
        }
    }

    /**
     * Concurrent, so threads need no lock; wrapping lets a null value be stored, which the map
     * itself rejects.
     */
    private final ConcurrentHashMap<String, IParameterValue> parameterValues = new ConcurrentHashMap<>();

    /**
     * @return the value, or null if none was set
     */
    public IParameterValue getParameterValue(String name) {
        return parameterValues.get(name);
    }

    public void setParameterValue(String name, long timestamp, Object value) {
        // A later call always replaces the value, even if its timestamp is older.
        parameterValues.put(name, new ParameterValue(value, timestamp));
    }
}
