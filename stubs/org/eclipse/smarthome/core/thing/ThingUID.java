/*
 * Stand-in for the Eclipse SmartHome framework class of the same name (not served by any registry
 * here), written from its callers in this project: only the members they use.
 */
package org.eclipse.smarthome.core.thing;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The id of a thing: "binding:type[:bridge ids]:id", segments of letters, digits, _ and -.
 */
public class ThingUID {

    private final List<String> segments;

    public ThingUID(String uid) {
        this.segments = Arrays.asList(uid.split(":"));
        for (String segment : segments) {
            if (!segment.matches("[A-Za-z0-9_-]+")) {
                throw new IllegalArgumentException("Invalid segment '" + segment + "' of thing UID " + uid);
            }
        }
    }

    public ThingUID(ThingTypeUID thingTypeUID, String id) {
        this(thingTypeUID.getAsString() + ":" + id);
    }

    /**
     * The thing behind a bridge: the bridge's ids come between the type and the id.
     */
    public ThingUID(ThingTypeUID thingTypeUID, ThingUID bridgeUID, String id) {
        this(thingTypeUID.getAsString() + ":" + String.join(":", bridgeUID.segments.subList(2, bridgeUID.segments.size())) + ":" + id);
    }

    public String getBindingId() {
        return segments.get(0);
    }

    public ThingTypeUID getThingTypeUID() {
        return new ThingTypeUID(segments.get(0), segments.get(1));
    }

    public String getId() {
        return segments.get(segments.size() - 1);
    }

    public String getAsString() {
        return String.join(":", new ArrayList<String>(segments));
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ThingUID && segments.equals(((ThingUID) other).segments);
    }

    @Override
    public int hashCode() {
        return segments.hashCode();
    }

    @Override
    public String toString() {
        return getAsString();
    }
}
