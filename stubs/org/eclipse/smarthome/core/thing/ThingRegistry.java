/*
 * Stand-in for the Eclipse SmartHome framework class of the same name (not served by any registry
 * here), written from its callers in this project: only the members they use.
 */
package org.eclipse.smarthome.core.thing;

import java.util.Collection;

/** All things, by UID. */
public interface ThingRegistry {

    Thing get(ThingUID uid);

    Collection<Thing> getAll();

    void add(Thing thing);

    Thing remove(ThingUID uid);
}
