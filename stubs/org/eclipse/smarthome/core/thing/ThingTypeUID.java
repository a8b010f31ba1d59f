/*
 * Stand-in for the Eclipse SmartHome framework class of the same name (not served by any registry
 * here), written from its callers in this project: only the members they use.
 */
package org.eclipse.smarthome.core.thing;

/** The type of a thing: binding id and type id, e.g. "lightify:bridge". */
public class ThingTypeUID {

    private final String bindingId;
    private final String id;

    /**
     * The ids go unchecked here; the framework's ThingTypeUID rejects invalid segments.
     */
    public ThingTypeUID(String bindingId, String id) {
        this.bindingId = bindingId;
        this.id = id;
    }

    public String getBindingId() {
        return bindingId;
    }

    public String getId() {
        return id;
    }

    public String getAsString() {
        return bindingId + ":" + id;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ThingTypeUID && getAsString().equals(((ThingTypeUID) other).getAsString());
    }

    @Override
    public int hashCode() {
        return getAsString().hashCode();
    }

    @Override
    public String toString() {
        return getAsString();
    }
}
