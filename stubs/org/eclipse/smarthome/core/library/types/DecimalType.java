/*
 * Stand-in for the Eclipse SmartHome framework class of the same name (not served by any registry
 * here), written from its callers in this project: only the members they use.
 */
package org.eclipse.smarthome.core.library.types;

import org.eclipse.smarthome.core.types.Command;

/** A number as command, e.g. a brightness in percent or a colour temperature in kelvin. */
public class DecimalType extends Number implements Command {

    private static final long serialVersionUID = 1L;

    private final double value;

    public DecimalType(double value) {
        this.value = value;
    }

    @Override
    public int intValue() {
        // Rounds, so 2.6 gives 3; the framework's DecimalType truncates, giving 2.
        return (int) Math.round(value);
    }

    @Override
    public long longValue() {
        return Math.round(value);
    }

    @Override
    public float floatValue() {
        return (float) value;
    }

    @Override
    public double doubleValue() {
        return value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
