/*
 * Stand-in for the Eclipse SmartHome framework class of the same name (not served by any registry
 * here), written from its callers in this project: only the members they use.
 */
package org.eclipse.smarthome.core.thing.type;

import org.eclipse.smarthome.core.thing.ThingTypeUID;

/** A kind of thing. */
public class ThingType {

    private final ThingTypeUID uid;
    private final String label;

    public ThingType(ThingTypeUID uid, String label) {
        this.uid = uid;
        this.label = label;
    }

    public ThingTypeUID getUID() {
        return uid;
    }

    public String getLabel() {
        return label;
    }
}
