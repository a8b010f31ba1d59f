/*
 * Turns the lights known to one bridge handler into discovery results attached to that bridge.
 * Lights arrive in two ways: startScan walks the handler's paired-light map, and the bridge
 * handler calls onLightAdded, because the constructor registers this object as its light listener.
 * Both paths go through onLightAddedInternal. It maps the light's numeric type to a thing type and
 * builds a thing UID from the bridge UID and the normalized address. It then reports the result
 * with the raw address as a property and the normalized name as label.
 */
package de.eq3.esh.binding.lightify.internal.discovery;

import de.eq3.esh.binding.lightify.LightifyBindingConstants;
import de.eq3.esh.binding.lightify.handler.LightStatusListener;
import de.eq3.esh.binding.lightify.handler.LightifyBridgeHandler;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.eclipse.smarthome.config.discovery.AbstractDiscoveryService;
import org.eclipse.smarthome.config.discovery.DiscoveryResult;
import org.eclipse.smarthome.config.discovery.DiscoveryResultBuilder;
import org.eclipse.smarthome.core.thing.ThingTypeUID;
import org.eclipse.smarthome.core.thing.ThingUID;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.m7n.lightify.Connection;
import se.m7n.lightify.Light;

public class LightifyLightDiscovery extends AbstractDiscoveryService implements LightStatusListener {
	private LightifyBridgeHandler bridgeHandler;
	private Logger logger = LoggerFactory.getLogger(LightifyLightDiscovery.class);

	public LightifyLightDiscovery(LightifyBridgeHandler bridgeHandler) {
		super(new HashSet<ThingTypeUID>(
				Arrays.asList(LightifyBindingConstants.THING_TYPE_WHITE_DIMMER_LIGHT,
						LightifyBindingConstants.THING_TYPE_ON_OFF_LIGHT,
						LightifyBindingConstants.THING_TYPE_COLOR_DIMMER_LIGHT,
						LightifyBindingConstants.THING_TYPE_DIMMER_LIGHT,
						LightifyBindingConstants.THING_TYPE_EXT_COLOR_LIGHT)),
				2);

		this.bridgeHandler = bridgeHandler;
		// The listener is live as soon as the object is built, even before the service is
		// registered anywhere.
		bridgeHandler.registerLightListener(this);
	}

	@Override
	protected void startScan() {
		logger.debug("Start Scan");
		// The handler may return null, which is logged and skipped.
		HashMap<Light.Address, Light> lights = bridgeHandler.getPairedLights();

		if (lights != null) {
			logger.debug("found {} lights", lights.size());

			for (Map.Entry<Light.Address, Light> entry : lights.entrySet()) {
				Light.Address address = entry.getKey();
				Light light = entry.getValue();
				// Each paired light is reported again on every scan.
				onLightAddedInternal(light);
			}
		} else {
			logger.debug("no lights found");
		}
	}

	/**
	 * State changes and removals are ignored, so no discovery result is ever withdrawn here.
	 */
	@Override
	public void onLightStateChanged(Connection connection, Light light) {
	}

	@Override
	public void onLightRemoved(Connection connection, Light light) {
	}

	@Override
	public void onLightAdded(Connection connection, Light light) {
		onLightAddedInternal(light);
	}

	private void onLightAddedInternal(Light light) {
		ThingUID thingUID = getThingUID(light);
		ThingTypeUID thingTypeUID = getThingTypeUID(light);

		// getThingUID returns null for every unmapped type, so unsupported lights end up in the
		// else branch.
		if ((thingUID != null) && (thingTypeUID != null)) {
			ThingUID bridgeUID = bridgeHandler.getThing().getUID();

			Map<String, Object> properties = new HashMap<>(1);
			// The raw address object is stored, not its normalized string form, so a handler can
			// address the light.
			properties.put(LightifyBindingConstants.LIGHT_ADDRESS, light.addr());

			logger.debug("add discover result for uid {} ", thingUID);

			DiscoveryResult discoveryResult = DiscoveryResultBuilder.create(thingUID).withThingType(thingTypeUID)
					.withProperties(properties).withBridge(bridgeUID).withLabel(getNormalizedLabel(light)).build();

			thingDiscovered(discoveryResult);
		} else {
			logger.debug("discovered unsupported light of type '{}' with id {}", light.type(), light.name());
		}
	}

	private ThingUID getThingUID(Light light) {
		ThingUID bridgeUID = bridgeHandler.getThing().getUID();
		ThingTypeUID thingTypeUID = getThingTypeUID(light);

		// AbstractDiscoveryService returns the five types passed to super; every type the switch
		// can return is among them, so the null test is the one that decides.
		if ((thingTypeUID != null) && getSupportedThingTypes().contains(thingTypeUID)) {
			return new ThingUID(thingTypeUID, bridgeUID, getNormalizedAddr(light));
		}

		return null;
	}

	private ThingTypeUID getThingTypeUID(Light light) {
		ThingTypeUID ret = null;

		// Only the codes 1, 2, 4, 8 and 10 map to a thing type; any other code, for example 3,
		// leaves ret null.
		switch (light.type()) {
		case 1:
			ret = LightifyBindingConstants.THING_TYPE_ON_OFF_LIGHT;
			break;
		case 2:
			ret = LightifyBindingConstants.THING_TYPE_WHITE_DIMMER_LIGHT;
			break;
		case 4:
			ret = LightifyBindingConstants.THING_TYPE_DIMMER_LIGHT;
			break;
		case 8:
			ret = LightifyBindingConstants.THING_TYPE_COLOR_DIMMER_LIGHT;
			break;
		case 10:
			ret = LightifyBindingConstants.THING_TYPE_EXT_COLOR_LIGHT;
			break;
		}

		return ret;
	}

	private String getNormalizedAddr(Light light) {
		// Characters matched by NORMALIZE_ID_REGEX are removed and the rest lowercased, so the
		// result is usable as a UID segment.
		return String.valueOf(light.addr()).replaceAll(LightifyBindingConstants.NORMALIZE_ID_REGEX, "").toLowerCase();
	}

	private String getNormalizedLabel(Light light) {
		// Here matching characters are replaced with underscores instead of removed, which keeps
		// word breaks in the label.
		String label = String.valueOf(light.name()).replaceAll(LightifyBindingConstants.NORMALIZE_ID_REGEX, "_").toLowerCase();

		// A name that normalizes to an empty string falls back to the normalized address.
		if ((label == null) || (label.length() == 0)) {
			label = getNormalizedAddr(light);
		}

		return label;
	}
}
