/*
 * Stand-in for the Eclipse SmartHome framework class of the same name (not served by any registry
 * here), written from its callers in this project: only the members they use.
 */
package org.eclipse.smarthome.core.thing.type;

import java.net.URI;
import java.util.Set;

/** A kind of channel and the item it controls. */
public class ChannelType {

    private final ChannelTypeUID uid;

    public ChannelType(ChannelTypeUID uid, boolean advanced, String itemType, String label, String description, String category,
            Set<String> tags, Object stateDescription, URI configDescriptionURI) {
        // Only the id is kept, unlike the framework class, which keeps every argument.
        this.uid = uid;
    }

    public ChannelTypeUID getUID() {
        return uid;
    }
}
