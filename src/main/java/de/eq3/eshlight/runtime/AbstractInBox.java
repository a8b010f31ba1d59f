/*
 * Holds discovery results keyed by thing UID until they become things. Discovery services call
 * thingDiscovered, which goes through add and skips any UID the thing registry already has.
 * approve turns an entry into a thing through a registered handler factory and adds that thing to
 * the registry. The registry callback added drops the entry of a thing that was added by other
 * means.
 */
package de.eq3.eshlight.runtime;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.smarthome.config.core.ConfigDescriptionRegistry;
import org.eclipse.smarthome.config.core.Configuration;
import org.eclipse.smarthome.config.discovery.DiscoveryListener;
import org.eclipse.smarthome.config.discovery.DiscoveryResult;
import org.eclipse.smarthome.config.discovery.DiscoveryService;
import org.eclipse.smarthome.core.common.registry.RegistryChangeListener;
import org.eclipse.smarthome.core.thing.Thing;
import org.eclipse.smarthome.core.thing.ThingRegistry;
import org.eclipse.smarthome.core.thing.ThingUID;
import org.eclipse.smarthome.core.thing.binding.BaseThingHandlerFactory;
import org.eclipse.smarthome.core.thing.type.ThingTypeRegistry;

/**
 * The discovery results that are not things yet. Approving a result makes it a thing of the
 * thing registry; a thing added by other means takes its result out.
 */
public abstract class AbstractInBox implements DiscoveryListener, RegistryChangeListener<Thing> {

	protected ThingRegistry thingRegistry;
	/**
	 * One entry per thing UID; a later result with the same UID replaces the earlier one.
	 */
	private final Map<ThingUID, DiscoveryResult> results = new ConcurrentHashMap<ThingUID, DiscoveryResult>();
	/**
	 * Walked in the order the factories were added; approve iterates a snapshot, so a factory can
	 * be added while approve runs.
	 */
	private final List<BaseThingHandlerFactory> handlerFactories = new CopyOnWriteArrayList<BaseThingHandlerFactory>();

	public AbstractInBox(ThingTypeRegistry thingTypeRegistry, ThingRegistry thingRegistry,
			ConfigDescriptionRegistry configDescriptionRegistry) {
		this.thingRegistry = thingRegistry;
	}

	public void addThingHandlerFactory(BaseThingHandlerFactory handlerFactory) {
		handlerFactories.add(handlerFactory);
	}

	/**
	 * Keeps the result unless it is a thing already.
	 */
	public boolean add(DiscoveryResult result) {
		if (result == null || thingRegistry.get(result.getThingUID()) != null) {
			return false;
		}
		results.put(result.getThingUID(), result);
		return true;
	}

	public DiscoveryResult get(ThingUID thingUID) {
		return results.get(thingUID);
	}

	public Map<ThingUID, DiscoveryResult> getResults() {
		// Returns the live map rather than a copy, so changes made through it change the inbox;
		// getAll gives a copy instead.
		return results;
	}

	public List<DiscoveryResult> getAll() {
		return new ArrayList<DiscoveryResult>(results.values());
	}

	/**
	 * Makes the result a thing of the registry, labelled with the given label or the result's,
	 * with the result's properties.
	 */
	public Thing approve(ThingUID thingUID, String label) {
		DiscoveryResult result = results.get(thingUID);
		if (result == null) {
			throw new IllegalArgumentException("No inbox entry " + thingUID);
		}
		// A supporting factory that returns null lets the loop go on to the next one; the
		// exception below follows only when no factory creates a thing.
		for (BaseThingHandlerFactory handlerFactory : handlerFactories) {
			if (handlerFactory.supportsThingType(result.getThingTypeUID())) {
				Thing thing = handlerFactory.createThing(result.getThingTypeUID(), new Configuration(result.getProperties()),
						thingUID, result.getBridgeUID());
				if (thing != null) {
					thing.setLabel(label != null ? label : result.getLabel());
					for (Map.Entry<String, Object> property : result.getProperties().entrySet()) {
						// Each property value is stored in its string form, so a null value
						// becomes "null".
						thing.getProperties().put(property.getKey(), String.valueOf(property.getValue()));
					}
					results.remove(thingUID);
					thingRegistry.add(thing);
					return thing;
				}
			}
		}
		throw new IllegalArgumentException("No handler factory creates " + result.getThingTypeUID());
	}

	/**
	 * Copies the values that differ into the configuration; true if one did.
	 */
	public boolean synchronizeConfiguration(Map<String, Object> properties, Configuration configuration) {
		boolean changed = false;
		for (Map.Entry<String, Object> property : properties.entrySet()) {
			// Compares string forms: a property port of 4000 against a configuration port of
			// "4000" counts as equal and changes nothing, while a property whose value is null
			// matches a missing key.
			if (!Objects.equals(String.valueOf(property.getValue()), String.valueOf(configuration.get(property.getKey())))) {
				configuration.put(property.getKey(), property.getValue());
				changed = true;
			}
		}
		return changed;
	}

	@Override
	public void thingDiscovered(DiscoveryService source, DiscoveryResult result) {
		// The boolean from add is dropped, so null results and results that are already things
		// vanish without notice.
		add(result);
	}

	@Override
	public void added(Thing thing) {
		// Removal is by UID only; for a thing with no entry this does nothing.
		results.remove(thing.getUID());
	}

	@Override
	public void removed(Thing thing) {
	}
}
