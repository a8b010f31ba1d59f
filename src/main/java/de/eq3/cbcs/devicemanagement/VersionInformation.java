package de.eq3.cbcs.devicemanagement;

/**
 * The versions of an access point that reported none.
 */
public class VersionInformation implements IVersionInformation {

    @Override
    public String getCoprocessorApplicationVersionAsMajorMinorPatch() {
        // Answered when an access point reported no version.
        return "0.0.0";
    }
}
