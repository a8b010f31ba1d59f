/*
 * Stand-in for the Eclipse SmartHome framework class of the same name (not served by any registry
 * here), written from its callers in this project: only the members they use.
 */
package org.eclipse.smarthome.core.thing.binding;

import org.eclipse.smarthome.core.thing.Thing;
import org.eclipse.smarthome.core.thing.ThingStatusInfo;

/** Told by a handler of its thing's status. */
public interface ThingHandlerCallback {

    void statusUpdated(Thing thing, ThingStatusInfo statusInfo);
}
