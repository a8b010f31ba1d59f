package de.eq3.cbcs.devicedescription;

/**
 * The type of a configuration value as the backend sees it.
 */
public enum LogicalType {
    /**
     * ENUM has no default converter; it needs a StringEnumToInteger with its names.
     */
    BOOLEAN, FLOAT, ENUM, INTEGER
}
