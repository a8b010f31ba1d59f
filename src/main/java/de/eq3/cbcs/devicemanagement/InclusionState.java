package de.eq3.cbcs.devicemanagement;

/**
 * How far a device's inclusion has come.
 */
public enum InclusionState {
    /**
     * A new HMIPDevice starts as INCLUDED, not INCLUSION_PENDING.
     */
    INCLUSION_PENDING, INCLUDED
}
