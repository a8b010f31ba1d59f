package de.eq3.cbcs.devicedescription;

/**
 * The access to a configuration value, as READ and WRITE bit flags.
 */
public class IOOperations {

    public static final byte READ = 0x01;
    public static final byte WRITE = 0x02;

    /**
     * Bits other than READ and WRITE are kept but not printed; 0 prints as an empty string.
     */
    private final byte operations;

    public IOOperations(byte operations) {
        this.operations = operations;
    }

    @Override
    public String toString() {
        return ((operations & READ) != 0 ? "R" : "") + ((operations & WRITE) != 0 ? "W" : "");
    }
}
