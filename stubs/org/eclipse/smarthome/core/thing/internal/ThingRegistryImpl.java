/*
 * Stand-in for the Eclipse SmartHome framework class of the same name (not served by any registry
 * here), written from its callers in this project: only the members they use.
 */
package org.eclipse.smarthome.core.thing.internal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.smarthome.core.common.registry.RegistryChangeListener;
import org.eclipse.smarthome.core.events.Event;
import org.eclipse.smarthome.core.events.EventPublisher;
import org.eclipse.smarthome.core.thing.ManagedThingProvider;
import org.eclipse.smarthome.core.thing.Thing;
import org.eclipse.smarthome.core.thing.ThingRegistry;
import org.eclipse.smarthome.core.thing.ThingUID;

/**
 * The things of the providers. Things are added and removed through the managed provider, which
 * keeps them; trackers, change listeners and the event publisher are told of each change.
 */
public class ThingRegistryImpl implements ThingRegistry {

    private final Map<ThingUID, Thing> things = new LinkedHashMap<ThingUID, Thing>();
    private final List<ThingTracker> trackers = new CopyOnWriteArrayList<ThingTracker>();
    private final List<RegistryChangeListener<Thing>> listeners = new CopyOnWriteArrayList<RegistryChangeListener<Thing>>();
    private ManagedThingProvider managedProvider;
    private EventPublisher eventPublisher;

    public void setManagedProvider(ManagedThingProvider managedProvider) {
        this.managedProvider = managedProvider;
    }

    /**
     * Copies the provider's things once and does not follow the provider's later changes, unlike
     * the framework's registry, which subscribes to the provider.
     */
    public synchronized void addProvider(ManagedThingProvider provider) {
        for (Thing thing : provider.getAll()) {
            things.put(thing.getUID(), thing);
        }
    }

    /** The tracker is told of the things already there. */
    public void addThingTracker(ThingTracker tracker) {
        trackers.add(tracker);
        for (Thing thing : getAll()) {
            tracker.thingAdded(thing);
        }
    }

    public void addRegistryChangeListener(RegistryChangeListener<Thing> listener) {
        listeners.add(listener);
    }

    public void setEventPublisher(EventPublisher eventPublisher) {
        this.eventPublisher = eventPublisher;
    }

    @Override
    public synchronized Thing get(ThingUID uid) {
        return things.get(uid);
    }

    @Override
    public synchronized Collection<Thing> getAll() {
        return new ArrayList<Thing>(things.values());
    }

    @Override
    public void add(Thing thing) {
        synchronized (this) {
            if (things.containsKey(thing.getUID())) {
                throw new IllegalStateException("Thing " + thing.getUID() + " exists already");
            }
            things.put(thing.getUID(), thing);
        }
        managedProvider.add(thing);
        for (ThingTracker tracker : trackers) {
            tracker.thingAdded(thing);
        }
        for (RegistryChangeListener<Thing> listener : listeners) {
            listener.added(thing);
        }
        if (eventPublisher != null) {
            eventPublisher.post(new Event(Event.THING_ADDED, thing));
        }
    }

    @Override
    public Thing remove(ThingUID uid) {
        Thing thing;
        synchronized (this) {
            thing = things.remove(uid);
        }
        if (thing != null) {
            managedProvider.remove(uid);
            for (ThingTracker tracker : trackers) {
                tracker.thingRemoved(thing);
            }
            for (RegistryChangeListener<Thing> listener : listeners) {
                listener.removed(thing);
            }
            if (eventPublisher != null) {
                eventPublisher.post(new Event(Event.THING_REMOVED, thing));
            }
        }
        return thing;
    }
}
