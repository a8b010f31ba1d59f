/*
 * Attaches handlers to the things the registry reports, and relays between those handlers and the
 * runtime. thingAdded records a thing and gives it a handler from the first added factory that
 * supports its type; a factory added later serves the tracked things that still have none.
 * Handlers report status back through statusUpdated, which stores it, posts an event and passes a
 * bridge's status on to its child things. sendCommand routes a channel command to the handler of
 * the channel's thing.
 */
package de.eq3.eshlight.runtime;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.smarthome.config.core.ConfigDescriptionRegistry;
import org.eclipse.smarthome.core.events.Event;
import org.eclipse.smarthome.core.events.EventPublisher;
import org.eclipse.smarthome.core.thing.Bridge;
import org.eclipse.smarthome.core.thing.ChannelUID;
import org.eclipse.smarthome.core.thing.Thing;
import org.eclipse.smarthome.core.thing.ThingStatusInfo;
import org.eclipse.smarthome.core.thing.binding.BaseThingHandlerFactory;
import org.eclipse.smarthome.core.thing.binding.ThingHandler;
import org.eclipse.smarthome.core.thing.binding.ThingHandlerCallback;
import org.eclipse.smarthome.core.thing.internal.ThingRegistryImpl;
import org.eclipse.smarthome.core.thing.internal.ThingTracker;
import org.eclipse.smarthome.core.thing.type.ThingTypeRegistry;
import org.eclipse.smarthome.core.types.Command;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Gives each thing of the registry a handler of the factory that supports its type, keeps the
 * status the handlers report (telling a bridge's things when the bridge's status changes) and
 * passes commands to the handlers.
 */
public class ThingManager implements ThingTracker, ThingHandlerCallback {
	private final Logger logger = LoggerFactory.getLogger(ThingManager.class);

	private final List<BaseThingHandlerFactory> handlerFactories = new CopyOnWriteArrayList<BaseThingHandlerFactory>();
	/**
	 * Things reported by thingAdded and not yet removed; addThingHandlerFactory walks this list to
	 * fill in missing handlers.
	 */
	private final List<Thing> things = new CopyOnWriteArrayList<Thing>();
	private ThingRegistryImpl thingRegistry;
	private EventPublisher eventPublisher;

	public ThingManager(ThingTypeRegistry thingTypeRegistry, ConfigDescriptionRegistry configDescriptionRegistry) {
	}

	public void setEventPublisher(EventPublisher eventPublisher) {
		this.eventPublisher = eventPublisher;
	}

	public void setThingRegistry(ThingRegistryImpl thingRegistry) {
		this.thingRegistry = thingRegistry;
	}

	/**
	 * The tracked things without a handler that the factory supports get one.
	 */
	public void addThingHandlerFactory(BaseThingHandlerFactory handlerFactory) {
		handlerFactories.add(handlerFactory);
		for (Thing thing : things) {
			if (thing.getHandler() == null) {
				registerHandler(thing);
			}
		}
	}

	@Override
	public void thingAdded(Thing thing) {
		things.add(thing);
		registerHandler(thing);
	}

	private void registerHandler(Thing thing) {
		for (BaseThingHandlerFactory handlerFactory : handlerFactories) {
			if (handlerFactory.supportsThingType(thing.getThingTypeUID())) {
				ThingHandler handler = handlerFactory.registerHandler(thing);
				if (handler != null) {
					// The callback is set before initialize, so a status the handler reports while
					// initializing already reaches statusUpdated.
					handler.setCallback(this);
					thing.setHandler(handler);
					logger.debug("initialize handler of {}", thing.getUID());
					handler.initialize();
				}
				// Only the first factory that supports the type is asked. If it returns no
				// handler, no other factory is tried, and the thing waits until the next
				// addThingHandlerFactory call tries again.
				return;
			}
		}
		logger.debug("no handler factory for {}", thing.getUID());
	}

	@Override
	public void thingRemoved(Thing thing) {
		things.remove(thing);
		ThingHandler handler = thing.getHandler();
		if (handler != null) {
			// dispose runs before the handler is detached from the thing.
			handler.dispose();
			thing.setHandler(null);
		}
	}

	@Override
	public void statusUpdated(Thing thing, ThingStatusInfo statusInfo) {
		// The status is stored before the event goes out, so listeners that read the thing see the
		// new status.
		thing.setStatusInfo(statusInfo);
		logger.debug("status of {}: {}", thing.getUID(), statusInfo);
		if (eventPublisher != null) {
			eventPublisher.post(new Event(Event.THING_STATUS_INFO, thing));
		}
		if (thing instanceof Bridge && thingRegistry != null) {
			// Children are found by scanning every registered thing for this bridge's UID;
			// children without a handler are skipped.
			for (Thing child : thingRegistry.getAll()) {
				if (thing.getUID().equals(child.getBridgeUID()) && child.getHandler() != null) {
					child.getHandler().bridgeStatusChanged(statusInfo);
				}
			}
		}
	}

	/**
	 * Hands the command to the handler of the channel's thing.
	 */
	public void sendCommand(ChannelUID channelUID, Command command) {
		// thingRegistry is used here without a null check, so setThingRegistry must be called
		// before any command is sent.
		Thing thing = thingRegistry.get(channelUID.getThingUID());
		if (thing == null || thing.getHandler() == null) {
			logger.warn("No handler for command {} to {}", command, channelUID);
			return;
		}
		thing.getHandler().handleCommand(channelUID, command);
	}
}
