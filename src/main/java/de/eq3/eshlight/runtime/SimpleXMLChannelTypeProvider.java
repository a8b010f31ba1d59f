/*
 * Channel type provider holding four fixed channel types, for color, switch, brightness and
 * temperature, built in code and keyed by UID string. Locale is ignored in every lookup. The map
 * stays empty until readChannelTypeDescriptions runs, and that method ignores its argument.
 * Channel group types are not provided; both group methods return null.
 */
package de.eq3.eshlight.runtime;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;

import org.eclipse.smarthome.core.thing.type.ChannelGroupType;
import org.eclipse.smarthome.core.thing.type.ChannelGroupTypeUID;
import org.eclipse.smarthome.core.thing.type.ChannelType;
import org.eclipse.smarthome.core.thing.type.ChannelTypeProvider;
import org.eclipse.smarthome.core.thing.type.ChannelTypeUID;

public class SimpleXMLChannelTypeProvider implements ChannelTypeProvider {
	private HashMap<String, ChannelType> channelTypeMap;

	public SimpleXMLChannelTypeProvider() {
		channelTypeMap = new HashMap<String, ChannelType>();
	}

	@Override
	public Collection<ChannelType> getChannelTypes(Locale locale) {
		// The map's live values view is returned, so types added later show up to callers.
		return channelTypeMap.values();
	}

	@Override
	public ChannelType getChannelType(ChannelTypeUID channelTypeUID, Locale locale) {
		// An unknown UID returns null.
		if (channelTypeMap.containsKey(channelTypeUID.getAsString())) {
			return channelTypeMap.get(channelTypeUID.getAsString());
		}

		return null;
	}

	@Override
	public ChannelGroupType getChannelGroupType(ChannelGroupTypeUID channelGroupTypeUID, Locale locale) {
		return null;
	}

	@Override
	public Collection<ChannelGroupType> getChannelGroupTypes(Locale locale) {
		// Null comes back here rather than an empty collection.
		return null;
	}

	public void readChannelTypeDescriptions(String bindingName) {
		// Calling this again replaces the same four keys, so no duplicates build up.
		createChannelTypes();
	}

	private void createChannelTypes() {
		createColorChannelType();
		createSwitchChannelType();
		createBrightnessChannelType();
		createTemperatureChannelType();
	}

	private ChannelType createColorChannelType() {
		// The arguments follow the SmartHome ChannelType constructor: UID, advanced flag, item
		// type, label, description, category, tags, state description and config URI; none of
		// these is advanced and none has a state description or config URI.
		ChannelType channelType = new ChannelType(new ChannelTypeUID("lightify:color"), false, "Color", "Color",
				"Desc", "ColorLight", new HashSet<String>(Arrays.asList(new String[] { "Lighting" })), null, null);

		// Keyed by the UID string, which getChannelType uses for its lookup.
		this.channelTypeMap.put(channelType.getUID().getAsString(), channelType);

		return channelType;
	}

	private ChannelType createSwitchChannelType() {
		ChannelType channelType = new ChannelType(new ChannelTypeUID("lightify:switch"), false, "SwitchItem", "Switch",
				"Desc", "Light", new HashSet<String>(Arrays.asList(new String[] { "Lighting" })), null, null);

		this.channelTypeMap.put(channelType.getUID().getAsString(), channelType);

		return channelType;
	}

	private ChannelType createBrightnessChannelType() {
		// Brightness and temperature share item type, label and category, and differ only in UID
		// and description.
		ChannelType channelType = new ChannelType(new ChannelTypeUID("lightify:brightness"), false, "DimmerItem",
				"Dimmer", "Desc Brightness", "DimmableLight",
				new HashSet<String>(Arrays.asList(new String[] { "Lighting" })), null, null);

		this.channelTypeMap.put(channelType.getUID().getAsString(), channelType);

		return channelType;
	}

	private ChannelType createTemperatureChannelType() {
		ChannelType channelType = new ChannelType(new ChannelTypeUID("lightify:temperature"), false, "DimmerItem",
				"Dimmer", "Desc Temperature", "DimmableLight",
				new HashSet<String>(Arrays.asList(new String[] { "Lighting" })), null, null);

		this.channelTypeMap.put(channelType.getUID().getAsString(), channelType);

		return channelType;
	}
}
