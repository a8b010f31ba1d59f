/*
 * Builds thing handlers for the Lightify bridge and light thing types, choosing the handler by
 * which handler class's type set holds the thing's type. Each bridge handler it creates also gets
 * a new light discovery service, bound to that handler and registered in the ServiceRegistry, so
 * that lights found later are reported under that bridge.
 */
package de.eq3.esh.binding.lightify.internal;

import com.google.common.collect.Sets;

import de.eq3.esh.binding.lightify.handler.LightifyBridgeHandler;
import de.eq3.esh.binding.lightify.handler.LightifyLightHandler;
import de.eq3.esh.binding.lightify.internal.discovery.LightifyLightDiscovery;
import de.eq3.eshlight.runtime.ServiceRegistry;

import java.util.Set;

import org.eclipse.smarthome.core.thing.Bridge;
import org.eclipse.smarthome.core.thing.Thing;
import org.eclipse.smarthome.core.thing.ThingTypeUID;
import org.eclipse.smarthome.core.thing.binding.BaseThingHandlerFactory;
import org.eclipse.smarthome.core.thing.binding.ThingHandler;

public class LightifyHandlerFactory extends BaseThingHandlerFactory {
	/**
	 * Guava's Sets.union gives an unmodifiable view over both handler sets, not a copy.
	 */
	public final static Set<ThingTypeUID> SUPPORTED_THING_TYPES = Sets.union(LightifyBridgeHandler.SUPPORTED_THING_TYPES,
			LightifyLightHandler.SUPPORTED_THING_TYPES);

	@Override
	public boolean supportsThingType(ThingTypeUID thingTypeUID) {
		return SUPPORTED_THING_TYPES.contains(thingTypeUID);
	}

	@Override
	protected ThingHandler createHandler(Thing thing) {
		// Bridge types are checked first, so a type found in both sets would get a bridge handler.
		if (LightifyBridgeHandler.SUPPORTED_THING_TYPES.contains(thing.getThingTypeUID())) {
			LightifyBridgeHandler handler = new LightifyBridgeHandler((Bridge) thing);
			LightifyLightDiscovery lightifyLightDiscovery = new LightifyLightDiscovery(handler);
			// The discovery service is registered under its own class name with no properties,
			// once for each bridge handler created.
			ServiceRegistry.getInstance().registerService(lightifyLightDiscovery.getClass().getName(), lightifyLightDiscovery, null);
			return handler;
		} else if (LightifyLightHandler.SUPPORTED_THING_TYPES.contains(thing.getThingTypeUID())) {
			return new LightifyLightHandler(thing);
		}

		// Null is returned for any type in neither set.
		return null;
	}
}
