/*
 * Stand-in for the Eclipse SmartHome framework class of the same name (not served by any registry
 * here), written from its callers in this project: only the members they use.
 */
package org.eclipse.smarthome.config.discovery;

/** Told of each thing a discovery service finds. */
public interface DiscoveryListener {

    /**
     * The framework's listener also has thingRemoved and removeOlderResults.
     */
    void thingDiscovered(DiscoveryService source, DiscoveryResult result);
}
