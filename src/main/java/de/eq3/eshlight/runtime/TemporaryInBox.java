/*
 * An AbstractInBox with nothing of its own: results wait until approve makes them things, or until
 * a thing with the same UID is added.
 */
package de.eq3.eshlight.runtime;

import org.eclipse.smarthome.config.core.ConfigDescriptionRegistry;
import org.eclipse.smarthome.core.thing.ThingRegistry;
import org.eclipse.smarthome.core.thing.type.ThingTypeRegistry;

/**
 * An inbox whose results wait until they are approved.
 */
public class TemporaryInBox extends AbstractInBox {

	public TemporaryInBox(ThingTypeRegistry thingTypeRegistry, ThingRegistry thingRegistry,
			ConfigDescriptionRegistry configDescriptionRegistry) {
		super(thingTypeRegistry, thingRegistry, configDescriptionRegistry);
	}
}
