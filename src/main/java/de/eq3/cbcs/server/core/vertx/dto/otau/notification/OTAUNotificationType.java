package de.eq3.cbcs.server.core.vertx.dto.otau.notification;

/**
 * A notification of the firmware update subsystem; the value is its wire form.
 */
public enum OTAUNotificationType {
    /**
     * getByValue compares this string exactly, case included. Changing it breaks matching on the
     * wire.
     */
    FIRMWARE_UPDATE_NOTIFICATION_FRAME_RECEIVED("firmware.update.frame.received");

    private final String value;

    private OTAUNotificationType(final String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }

    /**
     * A null or unknown value yields null.
     */
    public static OTAUNotificationType getByValue(final String value) {
        for (final OTAUNotificationType type : values()) {
            if (type.value.equals(value)) {
                return type;
            }
        }
        return null;
    }
}
