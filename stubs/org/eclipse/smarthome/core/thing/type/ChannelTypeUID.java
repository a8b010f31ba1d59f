/*
 * Stand-in for the Eclipse SmartHome framework class of the same name (not served by any registry
 * here), written from its callers in this project: only the members they use.
 */
package org.eclipse.smarthome.core.thing.type;

/** The id of a kind of channel, e.g. "lightify:color". */
public class ChannelTypeUID {

    private final String uid;

    public ChannelTypeUID(String uid) {
        // Any text is taken here; the framework class rejects ids whose segments are invalid.
        this.uid = uid;
    }

    public String getAsString() {
        return uid;
    }
}
