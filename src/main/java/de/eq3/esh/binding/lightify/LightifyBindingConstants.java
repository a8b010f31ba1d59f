/*
 * Shared identifiers for the lightify binding: the binding id, thing type UIDs for the bridge and
 * for each kind of light, the channel ids that the light handler switches on, thing property keys,
 * and a pattern for normalizing ids.
 */
package de.eq3.esh.binding.lightify;

import org.eclipse.smarthome.core.thing.ThingTypeUID;

public class LightifyBindingConstants {

	/**
	 * The first part of every ThingTypeUID below.
	 */
	public final static String BINDING_ID = "lightify";

	public final static ThingTypeUID THING_TYPE_BRIDGE = new ThingTypeUID(BINDING_ID, "bridge");
	public final static ThingTypeUID THING_TYPE_ON_OFF_LIGHT = new ThingTypeUID(BINDING_ID, "0x0001");
	public final static ThingTypeUID THING_TYPE_WHITE_DIMMER_LIGHT = new ThingTypeUID(BINDING_ID, "0x0002");
	public final static ThingTypeUID THING_TYPE_DIMMER_LIGHT = new ThingTypeUID(BINDING_ID, "0x0004");
	public final static ThingTypeUID THING_TYPE_COLOR_DIMMER_LIGHT = new ThingTypeUID(BINDING_ID, "0x0008");
	public final static ThingTypeUID THING_TYPE_EXT_COLOR_LIGHT= new ThingTypeUID(BINDING_ID, "0x000A");

	// Channel ids
	public final static String CHANNEL_TEMPERATURE = "temperature";
	/**
	 * These channel ids must match the case labels in LightifyLightHandler.handleCommand, or
	 * commands end in its default branch.
	 */
	public final static String CHANNEL_COLOR = "color";
	public final static String CHANNEL_BRIGHTNESS = "brightness";
	public final static String CHANNEL_SWITCH = "switch";

	/**
	 * The bridge handler reads the gateway URL from this property key as spelled and resolves its
	 * host.
	 */
	public final static String URL = "uRL";
	public final static String SERIAL_NUMBER = "serialNumber";

	public static String LIGHT_ADDRESS = "ADDRESS";
	
	/**
	 * Matches any single character other than ASCII letters, digits and underscore, e.g. the dash
	 * and the space in "Desk-Lamp 1".
	 */
	public static final String NORMALIZE_ID_REGEX = "[^a-zA-Z0-9_]";
	
}
