package de.eq3.cbcs.devicedescription;

/**
 * The type of a configuration value as the device stores it.
 */
public enum PhysicalType {
    /**
     * The only storage type; defaultConverter picks converters for it alone.
     */
    INTEGER
}
