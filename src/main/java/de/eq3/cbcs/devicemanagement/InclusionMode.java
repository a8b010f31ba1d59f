package de.eq3.cbcs.devicemanagement;

/**
 * Which devices an access point includes: none, those on its whitelist, or all.
 */
public enum InclusionMode {
    /**
     * MODE_OFF admits no device at all.
     */
    MODE_OFF, MODE_LIST, MODE_ALL
}
