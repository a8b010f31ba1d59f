package de.eq3.cbcs.devicemanagement;

/**
 * The last known value of a channel parameter.
 */
public interface IParameterValue {

    /**
     * May be null, since a null value can be set.
     */
    Object getValue();
}
