package de.eq3.cbcs.devicedescription.channelspecification.configparameter;

import java.util.Arrays;

/**
 * The load a heating output drives.
 */
public enum HeatingLoadType {
    LOAD_BALANCING,
    LOAD_COLLECTION;

    /**
     * Gets the names, in declaration order: the index of a name is its stored value.
     *
     * @return the names
     */
    public static String[] getNames() {
        // Reordering or inserting constants changes what stored values mean.
        return Arrays.stream(values()).map(Enum::name).toArray(String[]::new);
    }
}
