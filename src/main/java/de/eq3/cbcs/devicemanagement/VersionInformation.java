package de.eq3.cbcs.devicemanagement;

/**
 * The coprocessor application version, 0.0.0 until the access point reports one.
 */
public class VersionInformation implements IVersionInformation {

    private final int coprocessorApplicationVersion;

    public VersionInformation() {
        this(0);
    }

    public VersionInformation(int coprocessorApplicationVersion) {
        this.coprocessorApplicationVersion = coprocessorApplicationVersion;
    }

    @Override
    public String getCoprocessorApplicationVersionAsMajorMinorPatch() {
        return ((coprocessorApplicationVersion >> 16) & 0xFF) + "." + ((coprocessorApplicationVersion >> 8) & 0xFF) + "."
                + (coprocessorApplicationVersion & 0xFF);
    }
}
