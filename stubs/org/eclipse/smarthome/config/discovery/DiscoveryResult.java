/*
 * Stand-in for the Eclipse SmartHome framework class of the same name (not served by any registry
 * here), written from its callers in this project: only the members they use.
 */
package org.eclipse.smarthome.config.discovery;

import java.util.Map;

import org.eclipse.smarthome.core.thing.ThingTypeUID;
import org.eclipse.smarthome.core.thing.ThingUID;

/** A thing found by a discovery service. */
public class DiscoveryResult {

    /**
     * The framework's result also carries a flag, a timestamp and a time to live; this stub has
     * none of them.
     */
    private final ThingUID thingUID;
    private final ThingTypeUID thingTypeUID;
    private final ThingUID bridgeUID;
    private final Map<String, Object> properties;
    private final String label;

    DiscoveryResult(ThingUID thingUID, ThingTypeUID thingTypeUID, ThingUID bridgeUID, Map<String, Object> properties, String label) {
        this.thingUID = thingUID;
        this.thingTypeUID = thingTypeUID;
        this.bridgeUID = bridgeUID;
        this.properties = properties;
        this.label = label;
    }

    public ThingUID getThingUID() {
        return thingUID;
    }

    public ThingTypeUID getThingTypeUID() {
        return thingTypeUID;
    }

    public ThingUID getBridgeUID() {
        return bridgeUID;
    }

    public Map<String, Object> getProperties() {
        return properties;
    }

    public String getLabel() {
        return label;
    }
}
