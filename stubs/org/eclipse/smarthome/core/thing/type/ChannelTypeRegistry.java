/*
 * Stand-in for the Eclipse SmartHome framework class of the same name (not served by any registry
 * here), written from its callers in this project: only the members they use.
 */
package org.eclipse.smarthome.core.thing.type;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The kinds of channels its providers know. */
public class ChannelTypeRegistry {

    private final List<ChannelTypeProvider> providers = new CopyOnWriteArrayList<ChannelTypeProvider>();

    public void addChannelTypeProvider(ChannelTypeProvider provider) {
        providers.add(provider);
    }
}
