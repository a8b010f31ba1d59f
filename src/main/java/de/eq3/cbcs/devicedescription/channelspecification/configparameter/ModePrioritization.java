package de.eq3.cbcs.devicedescription.channelspecification.configparameter;

import java.util.Arrays;

/**
 * Which operation may change the manual or party mode of a thermostat.
 */
public enum ModePrioritization {
    ALL,
    LOCAL_ONLY,
    CENTRAL_ONLY;

    /**
     * Gets the names, in declaration order: the index of a name is its stored value.
     *
     * @return the names
     */
    public static String[] getNames() {
        // ALL is stored as 0, LOCAL_ONLY 1, CENTRAL_ONLY 2; new constants go last.
        return Arrays.stream(values()).map(Enum::name).toArray(String[]::new);
    }
}
