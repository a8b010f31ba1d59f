/*
 * Stand-in for the Eclipse SmartHome framework class of the same name (not served by any registry
 * here), written from its callers in this project: only the members they use.
 */
package org.eclipse.smarthome.core.thing.internal;

import org.eclipse.smarthome.core.thing.Thing;

/** Told of each thing of the registry, those there before it was added too. */
public interface ThingTracker {

    void thingAdded(Thing thing);

    void thingRemoved(Thing thing);
}
