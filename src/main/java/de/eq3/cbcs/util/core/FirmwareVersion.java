package de.eq3.cbcs.util.core;

/**
 * A firmware version, as the int the device types give.
 */
public class FirmwareVersion {

    /**
     * The int is stored as given, with no range check.
     */
    private final int version;

    public FirmwareVersion(int version) {
        this.version = version;
    }
}
