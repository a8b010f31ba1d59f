/*
 * Stand-in for the Eclipse SmartHome framework class of the same name (not served by any registry
 * here), written from its callers in this project: only the members they use.
 */
package org.eclipse.smarthome.core.thing.internal;

import org.eclipse.smarthome.config.core.Configuration;
import org.eclipse.smarthome.core.thing.Bridge;
import org.eclipse.smarthome.core.thing.ThingTypeUID;
import org.eclipse.smarthome.core.thing.ThingUID;

/** A bridge. */
public class BridgeImpl extends ThingImpl implements Bridge {

    public BridgeImpl(ThingTypeUID thingTypeUID, ThingUID uid, Configuration configuration) {
        super(thingTypeUID, uid, null, configuration);
    }
}
