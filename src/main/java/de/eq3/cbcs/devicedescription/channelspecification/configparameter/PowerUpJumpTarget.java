package de.eq3.cbcs.devicedescription.channelspecification.configparameter;

/**
 * Used in dimmers as well as in switches. States the target when a power up with jump target is triggered.
 *
 */
public enum PowerUpJumpTarget {
    /**
     * Each constant carries an explicit value that matches its declaration order; the accessors
     * below depend on this.
     */
    OFF(0),
    ON_DELAY(1),
    ON(2),
    OFF_DELAY(3);
    
    private final int value;
    
    private PowerUpJumpTarget(final int value) {
        this.value = value;
    }
    
    /**
     * Gets the switch names.
     * 
     * @return the switch names
     */
    public static String[] getSwitchNames() {
        // The indices are filled in by hand to match getSwitchValues, so names[i] pairs with
        // values[i]. Any constant that is added must be added to both arrays.
        String[] names = new String[4];
        names[0] = PowerUpJumpTarget.OFF.name();
        names[1] = PowerUpJumpTarget.ON_DELAY.name();
        names[2] = PowerUpJumpTarget.ON.name();
        names[3] = PowerUpJumpTarget.OFF_DELAY.name();
        return names;
    }
    
    /**
     * Gets the switch values.
     * 
     * @return the switch values
     */
    public static int[] getSwitchValues() {
        int[] values = new int[4];
        values[0] = PowerUpJumpTarget.OFF.value;
        values[1] = PowerUpJumpTarget.ON_DELAY.value;
        values[2] = PowerUpJumpTarget.ON.value;
        values[3] = PowerUpJumpTarget.OFF_DELAY.value;
        return values;
    }
    
    /**
     * Gets the dimmer names.
     * 
     * @return the dimmer names
     */
    public static String[] getDimmerNames() {
        // Dimmers use exactly the same names as switches. Each call returns a new array, so
        // callers can modify it without affecting each other.
        return getSwitchNames();
    }
    
    /**
     * Gets the dimmer values.
     * 
     * @return the dimmer values
     */
    public static int[] getDimmerValues() {
        // Returns the switch values in the same order as getDimmerNames.
        return getSwitchValues();
    }
    
}
