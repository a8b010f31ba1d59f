/*
 * Gives backend subcommand handlers shared helpers built on one Vert.x reference. The helpers
 * cover lookups in the shared access point and device maps, builders for notification JSON, and
 * event bus messages to persistence, to backend notifications and to the RF output address.
 * Subclasses call these helpers from their command methods; the class keeps no other state.
 */
package de.eq3.cbcs.server.core.vertx.backendhandler;

import de.eq3.cbcs.devicemanagement.IDevice;
import de.eq3.cbcs.server.core.backend.DeviceNotFoundException;
import de.eq3.cbcs.server.core.backend.WrongAccessPointException;
import de.eq3.cbcs.server.core.devicemanagement.ShareableHMIPAccessPoint;
import de.eq3.cbcs.server.core.devicemanagement.ShareableHMIPDevice;
import de.eq3.cbcs.server.core.vertx.dto.StartWorkerDTO;
import de.eq3.cbcs.vertx.eventbus.dto.notification.AccessPointNotificationDTO;
import de.eq3.cbcs.vertx.eventbus.dto.notification.BackendNotificationType;
import de.eq3.cbcs.vertx.eventbus.dto.notification.BaseNotificationDTO;

import org.vertx.java.core.Handler;
import org.vertx.java.core.Vertx;
import org.vertx.java.core.eventbus.Message;
import org.vertx.java.core.json.JsonObject;
import org.vertx.java.core.shareddata.ConcurrentSharedMap;

public abstract class AbstractSubcommandHandler {

	protected final Vertx vertx;

	public AbstractSubcommandHandler(Vertx vertx) {
		this.vertx = vertx;
	}

	/**
	 * Returns the Vert.x shared map of access points keyed by ID, so all handlers on the same
	 * Vert.x instance read and write the same entries.
	 */
	protected ConcurrentSharedMap<String, ShareableHMIPAccessPoint> getAccessPoints() {
		ConcurrentSharedMap<String, ShareableHMIPAccessPoint> accessPointMap = this.vertx.sharedData().getMap(
				"devicemanagement.hmip.accesspoints");
		return accessPointMap;
	}

	/**
	 * Returns a device only if it belongs to the given access point. A missing ID throws
	 * DeviceNotFoundException; a device whose access point ID is "B" when access point "A" was
	 * passed throws WrongAccessPointException.
	 */
	protected IDevice getDevice(ShareableHMIPAccessPoint accessPoint, String deviceID)
			throws DeviceNotFoundException, WrongAccessPointException {
		ConcurrentSharedMap<String, ShareableHMIPDevice> deviceMap = this.vertx.sharedData().getMap(
				"devicemanagement.hmip.devices");
		IDevice device = deviceMap.get(deviceID);
		if (device == null) {
			throw new DeviceNotFoundException();
		} else if (device.getAccessPoint().getID().equals(accessPoint.getID())) {
			return device;
		} else {
			throw new WrongAccessPointException();
		}
	}

	protected JsonObject createBackendNotificationMessage(String callerID, int requestID,
			BackendNotificationType notificationType) {
		return new BaseNotificationDTO(callerID, requestID, notificationType).toJson();
	}

	protected JsonObject createBackendNotificationMessage(String accessPointID, String callerID,
			int requestID, BackendNotificationType notificationType) {
		return new AccessPointNotificationDTO(accessPointID, callerID, requestID, notificationType)
				.toJson();
	}

	/**
	 * A point-to-point send, so at most one persistence handler receives it and no reply is
	 * awaited; the overload below takes a handler for the reply.
	 */
	protected void sendPersistenceCommandObject(JsonObject jsonObject) {
		this.vertx.eventBus().send("persistence.hmip", jsonObject);
	}

	protected void sendPersistenceCommandObject(JsonObject jsonObject,
			Handler<Message<JsonObject>> responseHandler) {
		this.vertx.eventBus().send("persistence.hmip", jsonObject,
				responseHandler);
	}

	/**
	 * Uses publish rather than send, so every handler registered on the backend notification
	 * address receives the message.
	 */
	protected void sendBackendResponseObject(JsonObject jsonObject) {
		this.vertx.eventBus().publish("backend.notification.hmip",
				jsonObject);
	}

	/**
	 * Sends the access point's ID to the RF output address; subclasses call this only after
	 * addTransaction has returned true.
	 */
	protected void startTransaction(ShareableHMIPAccessPoint accessPoint) {
		this.vertx.eventBus().send("rf.out.hmip",
				new StartWorkerDTO(accessPoint.getID()).toJson());
	}

}
