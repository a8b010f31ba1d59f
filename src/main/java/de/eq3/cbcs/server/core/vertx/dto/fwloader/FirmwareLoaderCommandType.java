package de.eq3.cbcs.server.core.vertx.dto.fwloader;

/**
 * A command to the firmware loader; the value is its wire form.
 */
public enum FirmwareLoaderCommandType {
    /**
     * getByValue matches these strings exactly, case included. Changing one changes the wire form.
     */
    FIRMWARE_UPDATE_COMMAND_LOAD_ALL("firmware.loader.load.all"),
    FIRMWARE_UPDATE_COMMAND_LOAD_TYPE("firmware.loader.load.type");

    private final String value;

    private FirmwareLoaderCommandType(final String value) {
        this.value = value;
    }

    /**
     * Logging and concatenation show the wire form, not the constant's name.
     */
    @Override
    public String toString() {
        return value;
    }

    /**
     * A null or unknown value yields null.
     */
    public static FirmwareLoaderCommandType getByValue(final String value) {
        for (final FirmwareLoaderCommandType type : values()) {
            if (type.value.equals(value)) {
                return type;
            }
        }
        return null;
    }
}
