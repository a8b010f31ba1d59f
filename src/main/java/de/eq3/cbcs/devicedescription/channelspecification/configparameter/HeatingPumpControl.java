package de.eq3.cbcs.devicedescription.channelspecification.configparameter;

import java.util.Arrays;

/**
 * Whether a heating pump runs with the heating or the cooling.
 */
public enum HeatingPumpControl {
    HEATING,
    COOLING;

    /**
     * Gets the names, in declaration order: the index of a name is its stored value.
     *
     * @return the names
     */
    public static String[] getNames() {
        // HEATING is stored as 0, COOLING as 1; reordering changes that.
        return Arrays.stream(values()).map(Enum::name).toArray(String[]::new);
    }
}
