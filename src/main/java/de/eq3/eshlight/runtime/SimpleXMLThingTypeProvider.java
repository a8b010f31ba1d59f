package de.eq3.eshlight.runtime;

import de.eq3.esh.binding.lightify.LightifyBindingConstants;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.eclipse.smarthome.core.thing.ThingTypeUID;
import org.eclipse.smarthome.core.thing.binding.ThingTypeProvider;
import org.eclipse.smarthome.core.thing.type.BridgeType;
import org.eclipse.smarthome.core.thing.type.ThingType;

/**
 * Provides the thing types of the lightify binding, built in code like the channel types of
 * SimpleXMLChannelTypeProvider: the gateway as bridge type and the light types.
 */
public class SimpleXMLThingTypeProvider implements ThingTypeProvider {
	/**
	 * Insertion order is the order getThingTypes returns; the bridge type comes first.
	 */
	private Map<ThingTypeUID, ThingType> thingTypeMap = new LinkedHashMap<ThingTypeUID, ThingType>();

	@Override
	public Collection<ThingType> getThingTypes(Locale locale) {
		// The live view of the map; the locale is not used.
		return thingTypeMap.values();
	}

	@Override
	public ThingType getThingType(ThingTypeUID thingTypeUID, Locale locale) {
		// Null for a type not added; the locale is not used.
		return thingTypeMap.get(thingTypeUID);
	}

	/**
	 * The binding name is not read; the lightify types are built in code.
	 */
	public void readThingTypeDescriptions(String bindingName) {
		// Calling this again replaces each type by its UID rather than adding it twice.
		add(new BridgeType(LightifyBindingConstants.THING_TYPE_BRIDGE, "Lightify Gateway"));
		add(new ThingType(LightifyBindingConstants.THING_TYPE_ON_OFF_LIGHT, "On/Off Light"));
		add(new ThingType(LightifyBindingConstants.THING_TYPE_WHITE_DIMMER_LIGHT, "Tunable White Light"));
		add(new ThingType(LightifyBindingConstants.THING_TYPE_DIMMER_LIGHT, "Dimmable Light"));
		add(new ThingType(LightifyBindingConstants.THING_TYPE_COLOR_DIMMER_LIGHT, "Color Light"));
		add(new ThingType(LightifyBindingConstants.THING_TYPE_EXT_COLOR_LIGHT, "Extended Color Light"));
	}

	private void add(ThingType thingType) {
		// A later type with the same UID replaces the earlier one.
		thingTypeMap.put(thingType.getUID(), thingType);
	}
}
