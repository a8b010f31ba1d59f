/*
 * Stand-in for the Eclipse SmartHome framework class of the same name (not served by any registry
 * here), written from its callers in this project: only the members they use.
 */
package org.eclipse.smarthome.core.thing;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.smarthome.config.core.Configuration;
import org.eclipse.smarthome.core.thing.internal.BridgeImpl;
import org.eclipse.smarthome.core.thing.internal.ThingImpl;
import org.eclipse.smarthome.storage.StorageService;

import com.google.gson.Gson;

/**
 * The things added at runtime, kept in the storage service: UID, type, bridge, label,
 * properties, configuration and whether the thing is a bridge.
 */
public class ManagedThingProvider {

    private static class StoredThing {
        String uid;
        String thingTypeUID;
        String bridgeUID;
        String label;
        boolean bridge;
        Map<String, String> properties;
        Map<String, Object> configuration = new HashMap<String, Object>();
    }

    private final Gson gson = new Gson();
    private Map<String, String> storage;

    public void setStorageService(StorageService storageService) {
        storage = storageService.getStorage(Thing.class.getName());
    }

    public synchronized Collection<Thing> getAll() {
        List<Thing> things = new ArrayList<Thing>();
        for (String json : storage.values()) {
            StoredThing stored = gson.fromJson(json, StoredThing.class);
            ThingUID uid = new ThingUID(stored.uid);
            String[] type = stored.thingTypeUID.split(":");
            ThingTypeUID thingTypeUID = new ThingTypeUID(type[0], type[1]);
            Configuration configuration = new Configuration(stored.configuration);
            ThingImpl thing = stored.bridge ? new BridgeImpl(thingTypeUID, uid, configuration)
                    : new ThingImpl(thingTypeUID, uid, stored.bridgeUID == null ? null : new ThingUID(stored.bridgeUID), configuration);
            thing.setLabel(stored.label);
            thing.getProperties().putAll(stored.properties);
            things.add(thing);
        }
        return things;
    }

    public synchronized void add(Thing thing) {
        StoredThing stored = new StoredThing();
        stored.uid = thing.getUID().getAsString();
        stored.thingTypeUID = thing.getThingTypeUID().getAsString();
        stored.bridgeUID = thing.getBridgeUID() == null ? null : thing.getBridgeUID().getAsString();
        stored.label = thing.getLabel();
        stored.bridge = thing instanceof Bridge;
        stored.properties = thing.getProperties();
        // Each configuration value is stored as its string, so a number or boolean comes back from
        // getAll as a string, unlike the framework's provider, which keeps the value's type.
        for (Map.Entry<String, Object> value : thing.getConfiguration().getProperties().entrySet()) {
            stored.configuration.put(value.getKey(), String.valueOf(value.getValue()));
        }
        // A thing whose UID is stored already is overwritten here, unlike the framework's
        // provider, which throws IllegalStateException.
        storage.put(stored.uid, gson.toJson(stored));
    }

    public synchronized void remove(ThingUID uid) {
        storage.remove(uid.getAsString());
    }
}
