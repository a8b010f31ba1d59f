package de.eq3.cbcs.devicedescription;

/**
 * The device-level ("service") configuration of a description; empty when there is none.
 */
public class ConfigurationDescription {
}
