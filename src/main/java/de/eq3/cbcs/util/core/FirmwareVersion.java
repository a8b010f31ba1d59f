package de.eq3.cbcs.util.core;

/**
 * A firmware version packed into an int as 0x00MMmmpp (major, minor, patch).
 */
public class FirmwareVersion {

    private final int version;

    public FirmwareVersion(int version) {
        this.version = version;
    }

    @Override
    public String toString() {
        return ((version >> 16) & 0xFF) + "." + ((version >> 8) & 0xFF) + "." + (version & 0xFF);
    }
}
