package de.eq3.cbcs.devicemanagement;

/**
 * Where a device stands with its firmware update.
 */
public enum DeviceUpdateState {
    /**
     * UP_TO_DATE is the state a new HMIPDevice starts in.
     */
    UP_TO_DATE, READY_FOR_UPDATE, PERFORMING_UPDATE
}
