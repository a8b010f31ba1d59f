package de.eq3.cbcs.vertx.eventbus.dto.notification;

/**
 * The command a device sends to the central when one of its keys is pressed, by its code.
 */
public enum CentralDeviceCommandType {
    /**
     * The codes are the wire values. They must stay unique, because getByValue returns the first
     * match.
     */
    LEVEL_COMMAND_SHORT_PRESS(0x01),
    LEVEL_COMMAND_LONG_PRESS(0x02),
    UNCONDITIONAL_SWITCH_COMMAND_SHORT_PRESS(0x03),
    UNCONDITIONAL_SWITCH_COMMAND_LONG_PRESS(0x04),
    CONDITIONAL_SWITCH_COMMAND_SHORT_PRESS(0x05),
    CONDITIONAL_SWITCH_COMMAND_LONG_PRESS(0x06);

    private final int value;

    private CentralDeviceCommandType(final int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * An unknown code yields null.
     */
    public static CentralDeviceCommandType getByValue(final int value) {
        // Compares the codes exactly, so 0x01 and 1 are the same code.
        for (final CentralDeviceCommandType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return null;
    }
}
