/*
 * Stand-in for the Eclipse SmartHome framework class of the same name (not served by any registry
 * here), written from its callers in this project: only the members they use.
 */
package org.eclipse.smarthome.core.events;

import org.eclipse.smarthome.core.thing.Thing;

/** Something that happened to a thing: its type and the thing as it was then. */
public class Event {

    public static final String THING_ADDED = "ThingAddedEvent";
    public static final String THING_REMOVED = "ThingRemovedEvent";
    public static final String THING_STATUS_INFO = "ThingStatusInfoEvent";

    private final String type;
    private final Thing thing;

    public Event(String type, Thing thing) {
        this.type = type;
        this.thing = thing;
    }

    public String getType() {
        return type;
    }

    public Thing getThing() {
        return thing;
    }
}
