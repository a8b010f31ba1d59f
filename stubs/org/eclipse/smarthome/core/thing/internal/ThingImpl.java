/*
 * Stand-in for the Eclipse SmartHome framework class of the same name (not served by any registry
 * here), written from its callers in this project: only the members they use.
 */
package org.eclipse.smarthome.core.thing.internal;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.smarthome.config.core.Configuration;
import org.eclipse.smarthome.core.thing.Thing;
import org.eclipse.smarthome.core.thing.ThingStatus;
import org.eclipse.smarthome.core.thing.ThingStatusDetail;
import org.eclipse.smarthome.core.thing.ThingStatusInfo;
import org.eclipse.smarthome.core.thing.ThingTypeUID;
import org.eclipse.smarthome.core.thing.ThingUID;
import org.eclipse.smarthome.core.thing.binding.ThingHandler;

/** A thing. */
public class ThingImpl implements Thing {

    /**
     * With no equals here, things compare by identity, unlike the framework's ThingImpl, which
     * compares them by this UID.
     */
    private final ThingUID uid;
    private final ThingTypeUID thingTypeUID;
    private final ThingUID bridgeUID;
    private final Configuration configuration;
    private final Map<String, String> properties = new HashMap<String, String>();
    private String label;
    private transient ThingHandler handler;
    private transient ThingStatusInfo statusInfo = new ThingStatusInfo(ThingStatus.UNINITIALIZED, ThingStatusDetail.NONE);

    public ThingImpl(ThingTypeUID thingTypeUID, ThingUID uid, ThingUID bridgeUID, Configuration configuration) {
        this.thingTypeUID = thingTypeUID;
        this.uid = uid;
        this.bridgeUID = bridgeUID;
        this.configuration = configuration;
    }

    public ThingUID getUID() {
        return uid;
    }

    public ThingUID getBridgeUID() {
        return bridgeUID;
    }

    public ThingTypeUID getThingTypeUID() {
        return thingTypeUID;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * The live map, which callers change directly, unlike the framework's ThingImpl, which answers
     * an unmodifiable copy.
     */
    public Map<String, String> getProperties() {
        return properties;
    }

    public Configuration getConfiguration() {
        return configuration;
    }

    public ThingHandler getHandler() {
        return handler;
    }

    public void setHandler(ThingHandler handler) {
        this.handler = handler;
    }

    public ThingStatus getStatus() {
        return statusInfo.getStatus();
    }

    public void setStatusInfo(ThingStatusInfo statusInfo) {
        this.statusInfo = statusInfo;
    }

    @Override
    public String toString() {
        return uid + " \"" + label + "\" " + statusInfo;
    }
}
