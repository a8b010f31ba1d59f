package de.eq3.cbcs.devicedescription.channelspecification;

import java.util.Objects;

/**
 * Key of a configuration parameter catalog: the parameter name and the variant of the device
 * family it is meant for ("default" unless a more specific one applies).
 */
public class ParameterMapKey {

    private final String name;
    private final String variant;

    public ParameterMapKey(String name, String variant) {
        this.name = name;
        this.variant = variant;
    }

    @Override
    public int hashCode() {
        // Both parts count, and either may be null: the same name under another variant is another
        // key.
        return Objects.hash(name, variant);
    }

    @Override
    public boolean equals(Object obj) {
        // instanceof also rejects null, and subclasses compare equal by their fields.
        if (!(obj instanceof ParameterMapKey)) {
            return false;
        }
        ParameterMapKey other = (ParameterMapKey) obj;
        return Objects.equals(name, other.name) && Objects.equals(variant, other.variant);
    }

    @Override
    public String toString() {
        return name + "/" + variant;
    }
}
