/*
 * Handles the event-bus reply to a pending-configuration request for one device channel. A
 * non-empty reply body is turned into a map and passed to SendConfigurationResponseHandler, which
 * sends the configuration. A null or empty body instead publishes two messages on
 * "backend.notification.hmip": an acknowledgement and a configuration-pending change for the
 * device. The caller ID and response ID given at construction tag those notifications.
 */
package de.eq3.cbcs.server.core.vertx.handler;

import de.eq3.cbcs.devicemanagement.IDevice;
import de.eq3.cbcs.server.core.devicemanagement.ShareableHMIPAccessPoint;
import de.eq3.cbcs.vertx.eventbus.dto.notification.AccessPointNotificationDTO;
import de.eq3.cbcs.vertx.eventbus.dto.notification.BackendNotificationType;
import de.eq3.cbcs.vertx.eventbus.dto.notification.DeviceConfigurationPendingNotificationDTO;

import org.vertx.java.core.Handler;
import org.vertx.java.core.Vertx;
import org.vertx.java.core.eventbus.Message;
import org.vertx.java.core.json.JsonObject;

public class SendPendingConfigurationResponseHandler  implements
Handler<Message<JsonObject>> {

	private final Vertx vertx;
	private final int channelIndex;
	private final IDevice device;
	private final ShareableHMIPAccessPoint accessPoint;
	private final String callerID;
	private final int responseID;

	public SendPendingConfigurationResponseHandler(Vertx vertx,
			int channelIndex, IDevice device, ShareableHMIPAccessPoint accessPoint) {

		this.vertx = vertx;
		this.channelIndex = channelIndex;
		this.device = device;
		this.accessPoint = accessPoint;
		// Without an explicit caller, notifications carry the caller ID "pending" and response ID
		// -2.
		this.callerID = "pending";
		this.responseID = -2;
		
	}

	public SendPendingConfigurationResponseHandler(Vertx vertx,
			int channelIndex, IDevice device, ShareableHMIPAccessPoint accessPoint,
			String callerID, int responseID) {

		this.vertx = vertx;
		this.channelIndex = channelIndex;
		this.device = device;
		this.accessPoint = accessPoint;
		this.callerID = callerID;
		this.responseID = responseID;
	}
	
	@Override
	public void handle(Message<JsonObject> message) {
		JsonObject parameters = message.body();
		// A null body and an empty object such as {} both take the acknowledgement branch, while a
		// body with any key at all sends the configuration.
		if (parameters != null && parameters.size() > 0) {
			SendConfigurationResponseHandler sendConfigurationResponseHandler = new SendConfigurationResponseHandler(
					vertx, accessPoint, device, callerID,
					responseID, channelIndex,
					parameters.toMap());
			sendConfigurationResponseHandler.sendConfiguration();
		
		} else {
			AccessPointNotificationDTO notification = new AccessPointNotificationDTO(
					accessPoint.getID(), callerID, responseID,
					BackendNotificationType.RESPONSE_ACK);
			vertx.eventBus().publish("backend.notification.hmip",
					notification.toJson());
			// The pending flag is read from the device at publish time, so it reflects the
			// transmissions queued at that moment. The access point ID here comes from the device,
			// not from the handler's field.
			DeviceConfigurationPendingNotificationDTO configPendingDTO = new DeviceConfigurationPendingNotificationDTO(
					device.getAccessPoint().getID(), device.getID(), "event", -1,
					BackendNotificationType.DEVICE_CONFIGURATION_PENDING_CHANGED,
					device.isAnyTransmissionPending());
			vertx.eventBus().publish("backend.notification.hmip",
					configPendingDTO.toJson());
		}
	}

}
