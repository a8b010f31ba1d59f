package de.eq3.cbcs.devicedescription.channelspecification.configparameter;

import java.util.Arrays;

/**
 * Whether a heating valve is closed or open without current.
 */
public enum HeatingValveType {
    NORMALLY_CLOSE,
    NORMALLY_OPEN;

    /**
     * Gets the names, in declaration order: the index of a name is its stored value.
     *
     * @return the names
     */
    public static String[] getNames() {
        // NORMALLY_CLOSE is stored as 0, NORMALLY_OPEN as 1; new constants go last.
        return Arrays.stream(values()).map(Enum::name).toArray(String[]::new);
    }
}
