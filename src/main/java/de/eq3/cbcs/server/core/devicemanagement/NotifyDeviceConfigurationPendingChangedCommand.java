/*
 * Publishes a notification on backend.notification.hmip that reports whether any transmission to
 * the device is still pending. It identifies the device by its access point ID and device ID, and
 * always reports success.
 */
package de.eq3.cbcs.server.core.devicemanagement;

import de.eq3.cbcs.devicemanagement.IDevice;
import de.eq3.cbcs.hmipcommand.AbstractObjectModelCommand;
import de.eq3.cbcs.vertx.eventbus.dto.notification.BackendNotificationType;
import de.eq3.cbcs.vertx.eventbus.dto.notification.DeviceConfigurationPendingNotificationDTO;

import org.vertx.java.core.Vertx;

public class NotifyDeviceConfigurationPendingChangedCommand extends AbstractObjectModelCommand {

	private final Vertx vertx;
	private final IDevice device;

	public NotifyDeviceConfigurationPendingChangedCommand(final Vertx vertx, final IDevice device) {
		this.vertx = vertx;
		this.device = device;
	}

	@Override
	public boolean executeCommand() {
		
		/* create a notification about the changed value */
		final DeviceConfigurationPendingNotificationDTO configPendingDTO = new DeviceConfigurationPendingNotificationDTO(
				device.getAccessPoint().getID(), device.getID(), "event", -1, BackendNotificationType.DEVICE_CONFIGURATION_PENDING_CHANGED, device.isAnyTransmissionPending());
		vertx.eventBus().publish("backend.notification.hmip", configPendingDTO.toJson());
		return true;
	}

}
