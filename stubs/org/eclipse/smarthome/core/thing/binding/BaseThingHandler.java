/*
 * Stand-in for the Eclipse SmartHome framework class of the same name (not served by any registry
 * here), written from its callers in this project: only the members they use.
 */
package org.eclipse.smarthome.core.thing.binding;

import de.eq3.eshlight.runtime.ServiceRegistry;

import org.eclipse.smarthome.core.thing.Bridge;
import org.eclipse.smarthome.core.thing.Thing;
import org.eclipse.smarthome.core.thing.ThingRegistry;
import org.eclipse.smarthome.core.thing.ThingStatus;
import org.eclipse.smarthome.core.thing.ThingStatusDetail;
import org.eclipse.smarthome.core.thing.ThingStatusInfo;

/** Base of the handlers: keeps the thing and reports its status to the callback. */
public abstract class BaseThingHandler implements ThingHandler {

    protected Thing thing;
    private ThingHandlerCallback callback;

    public BaseThingHandler(Thing thing) {
        this.thing = thing;
    }

    @Override
    public Thing getThing() {
        return thing;
    }

    @Override
    public void setCallback(ThingHandlerCallback callback) {
        this.callback = callback;
    }

    @Override
    public void dispose() {
    }

    @Override
    public void bridgeStatusChanged(ThingStatusInfo bridgeStatusInfo) {
    }

    /**
     * The bridge of the thing from the thing registry of the service registry, or null.
     */
    protected Bridge getBridge() {
        ThingRegistry registry = (ThingRegistry) ServiceRegistry.getInstance().getService(ThingRegistry.class.getName());
        if (registry == null || thing.getBridgeUID() == null) {
            return null;
        }
        Thing bridge = registry.get(thing.getBridgeUID());
        return bridge instanceof Bridge ? (Bridge) bridge : null;
    }

    protected void updateStatus(ThingStatus status) {
        updateStatus(status, ThingStatusDetail.NONE);
    }

    protected void updateStatus(ThingStatus status, ThingStatusDetail statusDetail) {
        ThingStatusInfo statusInfo = new ThingStatusInfo(status, statusDetail);
        if (callback != null) {
            callback.statusUpdated(thing, statusInfo);
        } else {
            thing.setStatusInfo(statusInfo);
        }
    }
}
