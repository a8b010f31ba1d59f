/*
 * Stand-in for the Eclipse SmartHome framework class of the same name (not served by any registry
 * here), written from its callers in this project: only the members they use.
 */
package org.eclipse.smarthome.config.discovery;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.smarthome.core.thing.ThingTypeUID;
import org.eclipse.smarthome.core.thing.ThingUID;

/** Builds a discovery result; its thing type defaults to the one in the thing UID. */
public class DiscoveryResultBuilder {

    private final ThingUID thingUID;
    private ThingTypeUID thingTypeUID;
    private ThingUID bridgeUID;
    private Map<String, Object> properties = new HashMap<String, Object>();
    private String label;

    private DiscoveryResultBuilder(ThingUID thingUID) {
        this.thingUID = thingUID;
        this.thingTypeUID = thingUID.getThingTypeUID();
    }

    public static DiscoveryResultBuilder create(ThingUID thingUID) {
        return new DiscoveryResultBuilder(thingUID);
    }

    public DiscoveryResultBuilder withThingType(ThingTypeUID thingTypeUID) {
        this.thingTypeUID = thingTypeUID;
        return this;
    }

    public DiscoveryResultBuilder withProperties(Map<String, Object> properties) {
        // This replaces any properties set before, while the framework's builder adds the new ones
        // to those already set.
        this.properties = new HashMap<String, Object>(properties);
        return this;
    }

    public DiscoveryResultBuilder withBridge(ThingUID bridgeUID) {
        this.bridgeUID = bridgeUID;
        return this;
    }

    public DiscoveryResultBuilder withLabel(String label) {
        this.label = label;
        return this;
    }

    public DiscoveryResult build() {
        return new DiscoveryResult(thingUID, thingTypeUID, bridgeUID, properties, label);
    }
}
