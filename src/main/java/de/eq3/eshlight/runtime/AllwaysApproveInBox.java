/*
 * Inbox that approves each new discovery result at once, instead of waiting for a user. add stores
 * a result only when the thing registry has no thing with its UID and the inbox has no entry for
 * it, and then approves it. For a UID that already exists as a thing, it only brings that thing's
 * configuration in line with the result's properties.
 */
package de.eq3.eshlight.runtime;

import org.eclipse.smarthome.config.core.ConfigDescriptionRegistry;
import org.eclipse.smarthome.config.discovery.DiscoveryResult;
import org.eclipse.smarthome.core.thing.Thing;
import org.eclipse.smarthome.core.thing.ThingRegistry;
import org.eclipse.smarthome.core.thing.ThingUID;
import org.eclipse.smarthome.core.thing.type.ThingTypeRegistry;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AllwaysApproveInBox extends AbstractInBox {
	private final Logger logger = LoggerFactory.getLogger(AllwaysApproveInBox.class);

	public AllwaysApproveInBox(ThingTypeRegistry thingTypeRegistry, ThingRegistry thingRegistry,
			ConfigDescriptionRegistry configDescriptionRegistry) {
		super(thingTypeRegistry, thingRegistry, configDescriptionRegistry);
	}

	@Override
	public boolean add(DiscoveryResult result) {
		if (result != null) {
			ThingUID thingUID = result.getThingUID();
			// The thing registry is checked before the inbox, so a known thing always takes the
			// configuration-sync path, whatever the inbox holds.
			Thing thing = this.thingRegistry.get(thingUID);

			if (thing == null) {
				logger.debug("try to add discover result {} to inbox", thingUID);

				DiscoveryResult inboxResult = get(thingUID);

				if (inboxResult == null) {
					logger.debug("discover result not in inbox ==> add to inbox");
					// The result goes straight into the results map under its UID, and approve is
					// then called for that same UID.
					getResults().put(thingUID, result);

					// approve automatically
					approve(thingUID, null);

					return true;
				} else {
					logger.debug(
							"Discovery result with thing '{}' not added as inbox entry. It is already present in the inbox.",
							thingUID);
				}
			} else {
				logger.debug(
						"Discovery result with thing '{}' not added as inbox entry. It is already present as thing in the ThingRegistry.",
						thingUID);

				// Since the thing is an approved inbox entry from now on we
				// take care
				// that
				// its configuration is up-to-date.
				boolean updated = synchronizeConfiguration(result.getProperties(), thing.getConfiguration());

				if (updated) {
					logger.debug("The configuration for thing '{}' is updated...", thingUID);
				}
			}
		}

		// True is returned only when a new entry was added; null results, inbox duplicates and
		// existing things all return false.
		return false;
	}
}
