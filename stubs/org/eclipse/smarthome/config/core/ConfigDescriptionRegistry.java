/*
 * Stand-in for the Eclipse SmartHome framework class of the same name (not served by any registry
 * here), written from its callers in this project: only the members they use.
 */
package org.eclipse.smarthome.config.core;

/** The configuration descriptions of thing types; the lights here need none. */
public class ConfigDescriptionRegistry {
}
