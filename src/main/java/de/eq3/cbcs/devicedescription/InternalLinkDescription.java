package de.eq3.cbcs.devicedescription;

/**
 * A link between two channels inside one device.
 */
public class InternalLinkDescription {
}
