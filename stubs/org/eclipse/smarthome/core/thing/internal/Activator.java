/*
 * Stand-in for the Eclipse SmartHome framework class of the same name (not served by any registry
 * here), written from its callers in this project: only the members they use.
 */
package org.eclipse.smarthome.core.thing.internal;

import org.eclipse.smarthome.core.thing.type.ChannelTypeRegistry;
import org.eclipse.smarthome.core.thing.type.ThingTypeRegistry;

/** Holds the type registries for the framework code that creates things. */
public class Activator {

    private static ThingTypeRegistry thingTypeRegistry;
    private static ChannelTypeRegistry channelTypeRegistry;

    public static void setThingTypeRegistry(ThingTypeRegistry registry) {
        thingTypeRegistry = registry;
    }

    public static ThingTypeRegistry getThingTypeRegistry() {
        return thingTypeRegistry;
    }

    public static void setChannelTypeRegistry(ChannelTypeRegistry registry) {
        channelTypeRegistry = registry;
    }
}
