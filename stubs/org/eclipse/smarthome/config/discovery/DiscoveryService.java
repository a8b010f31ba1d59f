/*
 * Stand-in for the Eclipse SmartHome framework class of the same name (not served by any registry
 * here), written from its callers in this project: only the members they use.
 */
package org.eclipse.smarthome.config.discovery;

import java.util.Set;

import org.eclipse.smarthome.core.thing.ThingTypeUID;

/** Finds things of some types. */
public interface DiscoveryService {

    Set<ThingTypeUID> getSupportedThingTypes();

    /** Scans in the background; the listener is told when the scan is over. */
    void startScan(ScanListener listener);

    void addDiscoveryListener(DiscoveryListener listener);
}
