package de.eq3.cbcs.devicemanagement;

/**
 * The firmware versions of an access point.
 */
public interface IVersionInformation {

    /**
     * Major.minor.patch; VersionInformation answers "0.0.0".
     */
    String getCoprocessorApplicationVersionAsMajorMinorPatch();
}
