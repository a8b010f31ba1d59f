/*
 * Stand-in for the Eclipse SmartHome framework class of the same name (not served by any registry
 * here), written from its callers in this project: only the members they use.
 */
package org.eclipse.smarthome.core.thing.type;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.smarthome.core.thing.ThingTypeUID;
import org.eclipse.smarthome.core.thing.binding.ThingTypeProvider;

/** The kinds of things its providers know. */
public class ThingTypeRegistry {

    private final List<ThingTypeProvider> providers = new CopyOnWriteArrayList<ThingTypeProvider>();

    public void addThingTypeProvider(ThingTypeProvider provider) {
        providers.add(provider);
    }

    /** The kind of thing, or null if no provider knows it. */
    public ThingType getThingType(ThingTypeUID thingTypeUID) {
        for (ThingTypeProvider provider : providers) {
            ThingType thingType = provider.getThingType(thingTypeUID, null);
            if (thingType != null) {
                return thingType;
            }
        }
        return null;
    }
}
