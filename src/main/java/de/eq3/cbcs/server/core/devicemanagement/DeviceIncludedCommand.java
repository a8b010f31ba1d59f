/*
 * Finishes an inclusion as the last task of the inclusion transaction. executeCommand marks the
 * device included, recalculates its cyclic timeout and publishes DEVICE_INCLUDED with the device's
 * DTO, then reports success by returning true.
 */
package de.eq3.cbcs.server.core.devicemanagement;

import de.eq3.cbcs.devicemanagement.HMIPDevice;
import de.eq3.cbcs.devicemanagement.InclusionState;
import de.eq3.cbcs.hmipcommand.AbstractObjectModelCommand;
import de.eq3.cbcs.server.core.vertx.backendhandler.AccessPointSubcommandHandler;
import de.eq3.cbcs.vertx.eventbus.dto.notification.AccessPointDevicesNotificationDTO;
import de.eq3.cbcs.vertx.eventbus.dto.notification.BackendNotificationType;

import org.vertx.java.core.Vertx;

/**
 * The last task of an inclusion: the device is included, its watchdog interval is set and
 * DEVICE_INCLUDED is published.
 */
public class DeviceIncludedCommand extends AbstractObjectModelCommand {

    private final Vertx vertx;
    private final HMIPDevice device;

    public DeviceIncludedCommand(Vertx vertx, HMIPDevice device) {
        this.vertx = vertx;
        this.device = device;
    }

    @Override
    public boolean executeCommand() {
        // The state is set before the timeout is recalculated and before the notification is
        // built, so both see an included device.
        device.setInclusionState(InclusionState.INCLUDED);
        new DirectCyclicTimeoutUpdate(vertx, device.getID()).calculateAndSetCyclicTimeoutInterval();
        // Like the other unsolicited notifications, this one carries the caller "event" and
        // request id -1.
        vertx.eventBus().publish("backend.notification.hmip", new AccessPointDevicesNotificationDTO(device.getAccessPoint().getID(), "event", -1,
                BackendNotificationType.DEVICE_INCLUDED, AccessPointSubcommandHandler.createDeviceDTO(device)).toJson());
        return true;
    }
}
