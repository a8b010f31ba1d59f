package de.eq3.ccu.eshbridge;

import de.eq3.eshlight.runtime.ESHLightRuntime;

import org.eclipse.smarthome.core.events.Event;
import org.eclipse.smarthome.core.events.EventPublisher;

/**
 * Mirrors things onto virtual devices: an added thing becomes a ThingDevice, a removed thing's
 * device is deleted.
 */
public class ThingEventPublisher implements EventPublisher {

    private final ESHLightRuntime runtime;

    public ThingEventPublisher(ESHLightRuntime runtime) {
        this.runtime = runtime;
    }

    @Override
    public void post(Event event) {
        if (Event.THING_ADDED.equals(event.getType())) {
            // The device is built from the runtime's thing under the event's UID, not from the
            // event's own thing object.
            ThingDeviceService.getInstance().createDevice(runtime.getThing(event.getThing().getUID().getAsString()));
        } else if (Event.THING_REMOVED.equals(event.getType())) {
            // Removal uses the event's thing; every other event type is ignored.
            ThingDeviceService.getInstance().removeDevice(event.getThing());
        }
    }
}
