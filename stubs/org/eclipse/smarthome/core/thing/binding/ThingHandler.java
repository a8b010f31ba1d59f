/*
 * Stand-in for the Eclipse SmartHome framework class of the same name (not served by any registry
 * here), written from its callers in this project: only the members they use.
 */
package org.eclipse.smarthome.core.thing.binding;

import org.eclipse.smarthome.core.thing.ChannelUID;
import org.eclipse.smarthome.core.thing.Thing;
import org.eclipse.smarthome.core.thing.ThingStatusInfo;
import org.eclipse.smarthome.core.types.Command;

/** Drives one thing. */
public interface ThingHandler {

    Thing getThing();

    void setCallback(ThingHandlerCallback callback);

    void initialize();

    void dispose();

    void handleCommand(ChannelUID channelUID, Command command);

    void bridgeStatusChanged(ThingStatusInfo bridgeStatusInfo);
}
