/*
 * Replacement for the radio-protocol library (the maker's, not to be had here), written from its
 * callers in this project. Its byte layout is its own: a type byte, the 3-byte source, destination
 * and IP source addresses, then the payload of the frame type.
 */
package de.eq3.cbcs.protocol.hmip;

/**
 * The frame types, by their type byte.
 */
public enum HomeMaticIPFrameType {
    HMIP_APP_ACK(0x01),
    HMIP_APP_CYCLIC_INFO(0x02),
    HMIP_APP_CENTRAL_COMMAND(0x03),
    HMIP_APP_STATUS(0x04),
    HMIP_APP_CONFIGURATION(0x05),
    HMIP_APP_OTAU(0x10),
    HMIP_NM_DEVICE_INCLUSION_REQUEST(0x20),
    HMIP_NM_DEVICE_INCLUSION_ACCEPT(0x21),
    HMIP_NM_DEVICE_EXCLUDE(0x22),
    HMIP_NM_DEVICE_EXCLUDE_CONCLUDE(0x23),
    HMIP_RM_ROUTING_TABLE_REQUEST(0x30),
    HMIP_RM_ROUTING_TABLE_RESPONSE(0x31);

    private final int value;

    private HomeMaticIPFrameType(int value) {
        this.value = value;
    }

    public byte getValue() {
        return (byte) value;
    }

    public static HomeMaticIPFrameType getByValue(byte value) throws InvalidEnumValueException {
        for (HomeMaticIPFrameType type : values()) {
            if (type.getValue() == value) {
                return type;
            }
        }
        throw new InvalidEnumValueException("Unknown frame type " + value);
    }
}
