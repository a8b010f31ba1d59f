package de.eq3.cbcs.server.core.vertx.dto.ts;

/**
 * A command to the transaction subsystem; the value is its wire form.
 */
public enum TransactionSubsystemCommandType {
    /**
     * The semicolon ends an empty constant list, so getByValue always returns null.
     */
    ;

    private final String value;

    private TransactionSubsystemCommandType(final String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * A null or unknown value yields null.
     */
    public static TransactionSubsystemCommandType getByValue(final String value) {
        for (final TransactionSubsystemCommandType type : values()) {
            if (type.value.equals(value)) {
                return type;
            }
        }
        return null;
    }
}
