/*
 * Stand-in for the Eclipse SmartHome framework class of the same name (not served by any registry
 * here), written from its callers in this project: only the members they use.
 */
package org.eclipse.smarthome.core.thing;

import java.util.Map;

import org.eclipse.smarthome.config.core.Configuration;
import org.eclipse.smarthome.core.thing.binding.ThingHandler;

/** A physical or virtual device, with its handler once one is created. */
public interface Thing {

    ThingUID getUID();

    /** The bridge the thing is reached through, null for a bridge. */
    ThingUID getBridgeUID();

    ThingTypeUID getThingTypeUID();

    String getLabel();

    void setLabel(String label);

    Map<String, String> getProperties();

    Configuration getConfiguration();

    ThingHandler getHandler();

    void setHandler(ThingHandler handler);

    ThingStatus getStatus();

    void setStatusInfo(ThingStatusInfo statusInfo);
}
