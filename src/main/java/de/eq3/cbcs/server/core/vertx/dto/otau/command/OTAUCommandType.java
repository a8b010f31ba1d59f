package de.eq3.cbcs.server.core.vertx.dto.otau.command;

/**
 * A command to the firmware update subsystem; the value is its wire form.
 */
public enum OTAUCommandType {
    /**
     * getByValue matches this string exactly, case included. Changing it changes the wire form.
     */
    FIRMWARE_UPDATE_COMMAND_START_UPDATE("firmware.update.start");

    private final String value;

    private OTAUCommandType(final String value) {
        this.value = value;
    }

    /**
     * String concatenation yields the wire form rather than the constant's name.
     */
    @Override
    public String toString() {
        return value;
    }

    /**
     * A null or unknown value yields null.
     */
    public static OTAUCommandType getByValue(final String value) {
        for (final OTAUCommandType type : values()) {
            if (type.value.equals(value)) {
                return type;
            }
        }
        return null;
    }
}
