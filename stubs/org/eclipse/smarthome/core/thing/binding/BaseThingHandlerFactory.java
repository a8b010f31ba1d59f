/*
 * Stand-in for the Eclipse SmartHome framework class of the same name (not served by any registry
 * here), written from its callers in this project: only the members they use.
 */
package org.eclipse.smarthome.core.thing.binding;

import org.eclipse.smarthome.config.core.Configuration;
import org.eclipse.smarthome.core.thing.Thing;
import org.eclipse.smarthome.core.thing.ThingTypeUID;
import org.eclipse.smarthome.core.thing.ThingUID;
import org.eclipse.smarthome.core.thing.internal.Activator;
import org.eclipse.smarthome.core.thing.internal.BridgeImpl;
import org.eclipse.smarthome.core.thing.internal.ThingImpl;
import org.eclipse.smarthome.core.thing.type.BridgeType;
import org.eclipse.smarthome.core.thing.type.ThingType;
import org.eclipse.smarthome.core.thing.type.ThingTypeRegistry;

/** Creates the things and handlers of the thing types a binding supports. */
public abstract class BaseThingHandlerFactory {

    private ThingTypeRegistry thingTypeRegistry;

    public abstract boolean supportsThingType(ThingTypeUID thingTypeUID);

    protected abstract ThingHandler createHandler(Thing thing);

    public void setThingTypeRegistry(ThingTypeRegistry thingTypeRegistry) {
        this.thingTypeRegistry = thingTypeRegistry;
    }

    /**
     * A thing of a type the registry knows; a bridge for a bridge type, else null.
     */
    public Thing createThing(ThingTypeUID thingTypeUID, Configuration configuration, ThingUID thingUID, ThingUID bridgeUID) {
        ThingTypeRegistry registry = thingTypeRegistry != null ? thingTypeRegistry : Activator.getThingTypeRegistry();
        ThingType thingType = registry == null ? null : registry.getThingType(thingTypeUID);
        if (thingType == null) {
            return null;
        }
        // Creates no channels, where the framework's factory adds those of the thing type.
        ThingImpl thing = thingType instanceof BridgeType ? new BridgeImpl(thingTypeUID, thingUID, configuration)
                : new ThingImpl(thingTypeUID, thingUID, bridgeUID, configuration);
        thing.setLabel(thingType.getLabel());
        return thing;
    }

    /** The new handler of the thing, or null. */
    public ThingHandler registerHandler(Thing thing) {
        return createHandler(thing);
    }
}
