/*
 * Stand-in for the Eclipse SmartHome framework class of the same name (not served by any registry
 * here), written from its callers in this project: only the members they use.
 */
package org.eclipse.smarthome.core.thing;

/** A channel of a thing, e.g. its "brightness". */
public class ChannelUID {

    private final ThingUID thingUID;
    private final String id;

    public ChannelUID(ThingUID thingUID, String id) {
        this.thingUID = thingUID;
        this.id = id;
    }

    public ThingUID getThingUID() {
        return thingUID;
    }

    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        return thingUID + ":" + id;
    }
}
