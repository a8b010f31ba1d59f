/*
 * Turns backend commands aimed at one access point into actions: listing its devices, switching
 * inclusion mode with a 30 second timeout, queueing coprocessor and blacklist transactions, and
 * starting an access point exchange. Commands that talk to the hardware build a Transaction and
 * add it to the access point's TransactionManager. They send a start message to the RF output
 * address only when that call returns true. Replies and events go out through the inherited
 * publish to backend notifications. Blacklist entries are written to and removed from a Vert.x
 * shared map.
 */
package de.eq3.cbcs.server.core.vertx.backendhandler;

import de.eq3.cbcs.devicedescription.HMIPDeviceDescription;
import de.eq3.cbcs.devicemanagement.AccessPointNetworkKeyExchangeState;
import de.eq3.cbcs.devicemanagement.HMIPDevice;
import de.eq3.cbcs.devicemanagement.InclusionMetadata;
import de.eq3.cbcs.devicemanagement.InclusionMode;
import de.eq3.cbcs.devicemanagement.Transaction;
import de.eq3.cbcs.devicemanagement.TransactionManager;
import de.eq3.cbcs.devicemanagement.TransactionPriority;
import de.eq3.cbcs.hmipcommand.AccessPointDisconnectCommand;
import de.eq3.cbcs.hmipcommand.DevicePersistenceCommand;
import de.eq3.cbcs.protocol.hmip.networkmanagement.InclusionKeyMode;
import de.eq3.cbcs.server.core.devicemanagement.ShareableAccessPointBlackListItem;
import de.eq3.cbcs.server.core.devicemanagement.ShareableHMIPAccessPoint;
import de.eq3.cbcs.server.core.devicemanagement.TransactionTaskFactory;
import de.eq3.cbcs.server.core.vertx.dto.persistence.PersistenceAccessPointCommandDTO;
import de.eq3.cbcs.server.core.vertx.dto.persistence.PersistenceBaseCommandDTO;
import de.eq3.cbcs.server.core.vertx.dto.persistence.PersistenceCommandType;
import de.eq3.cbcs.server.core.vertx.handler.AccessPointBlackListTimeoutHandler;
import de.eq3.cbcs.server.core.vertx.handler.GetEncryptedNetworkkeyResponseHandler;
import de.eq3.cbcs.server.core.vertx.handler.InclusionTimeoutHandler;
import de.eq3.cbcs.vertx.eventbus.dto.notification.AccessPointDevicesNotificationDTO;
import de.eq3.cbcs.vertx.eventbus.dto.notification.AccessPointExchangeNotificationDTO;
import de.eq3.cbcs.vertx.eventbus.dto.notification.AccessPointNotificationDTO;
import de.eq3.cbcs.vertx.eventbus.dto.notification.BackendNotificationType;
import de.eq3.cbcs.vertx.eventbus.dto.objects.DeviceDTO;
import de.eq3.cbcs.vertx.eventbus.dto.objects.DeviceDescDTO;
import de.eq3.cbcs.vertx.eventbus.dto.objects.DeviceTypeDTO;

import java.util.ArrayList;

import org.vertx.java.core.Vertx;
import org.vertx.java.core.json.JsonObject;
import org.vertx.java.core.shareddata.ConcurrentSharedMap;

public class AccessPointSubcommandHandler extends AbstractSubcommandHandler {

	/**
	 * Blacklist keyed by access point ID; as a Vert.x shared map, its entries are visible to any
	 * code that opens the same map name.
	 */
	private ConcurrentSharedMap<String, ShareableAccessPointBlackListItem> blackListAccessPoints;

	public AccessPointSubcommandHandler(Vertx vertx) {
		super(vertx);
		this.blackListAccessPoints = this.vertx.sharedData().getMap("server.hmip.core.access.point.blacklist");
	}

	/**
	 * Publishes one DeviceDTO per device of the access point in a single RESPONSE_DEVICE_LIST
	 * reply; an access point with no devices still gets a reply, with an empty list.
	 */
	public void handleListDevicesCommand(String callerID, int requestID, ShareableHMIPAccessPoint accessPoint) {
		ArrayList<DeviceDTO> deviceDTOs = new ArrayList<DeviceDTO>();
		for (HMIPDevice device : accessPoint.getDeviceMap().values()) {
			deviceDTOs.add(createDeviceDTO(device));
		}
		AccessPointDevicesNotificationDTO notification = new AccessPointDevicesNotificationDTO(accessPoint.getID(),
				callerID, requestID, BackendNotificationType.RESPONSE_DEVICE_LIST, deviceDTOs);
		this.sendBackendResponseObject(notification.toJson());
	}

	/**
	 * The device as the backend sees it.
	 */
	public static DeviceDTO createDeviceDTO(HMIPDevice device) {
		// The description's type is used twice in the result: as the last argument here and again
		// in the description DTO below.
		DeviceTypeDTO deviceTypeDTO = new DeviceTypeDTO(device.getDeviceType().getLabel(), device.getDeviceType()
				.getId(), device.getDeviceType().getManufacturerCode(), device.getDeviceType().isUpdatable(), device
						.getDeviceDescription().getType());
		HMIPDeviceDescription description = device.getDeviceDescription();
		DeviceDescDTO deviceDescDTO = new DeviceDescDTO(description.getId(), description.getType(),
				description.getDescription(), description.getVersion());
		// Inclusion and update states are passed as their enum constant names, so the backend
		// receives strings rather than ordinals.
		return new DeviceDTO(device.getID(), deviceTypeDTO, deviceDescDTO,
				device.getFirmwareVersion(), device.getAvailableFirmwareVersion(), device.getInclusionState().name(),
				device.getUpdateState().name());
	}

	/**
	 * Whitelists the bare device ID, then switches to list inclusion mode, which also starts the
	 * 30 second timeout and sends the mode event and the ACK.
	 */
	public void handleInclusionWhitelistCommand(String callerID, int requestID, ShareableHMIPAccessPoint accessPoint,
			String deviceID) {
		accessPoint.addToInclusionWhiteList(deviceID);
		this.handleSetInclusionModeCommand(callerID, requestID, accessPoint, InclusionMode.MODE_LIST);
	}

	/**
	 * Stores the device ID with its inclusion key, marked VIA_DEVICE_LOCAL_KEY, then switches to
	 * list mode in the same way as the overload above.
	 */
	public void handleInclusionWhitelistCommand(String callerID, int requestID, ShareableHMIPAccessPoint accessPoint,
			String deviceID,
			byte[] inclusionKey) {
		InclusionMetadata metaData = new InclusionMetadata(deviceID, InclusionKeyMode.VIA_DEVICE_LOCAL_KEY,
				inclusionKey);
		accessPoint.addToInclusionWhiteList(metaData);
		this.handleSetInclusionModeCommand(callerID, requestID, accessPoint, InclusionMode.MODE_LIST);
	}

	/**
	 * The old timer is cancelled before the mode is overwritten because the check reads the
	 * previous mode; a timer ID of 0 counts as no timer.
	 */
	public void handleSetInclusionModeCommand(String callerID, int requestID, ShareableHMIPAccessPoint accessPoint,
			InclusionMode mode) {
		// cancel old inclusiontimer if existing
		if ((accessPoint.getInclusionMode() != InclusionMode.MODE_OFF) && (accessPoint.getInclusionTimerID() != 0)) {
			this.vertx.cancelTimer(accessPoint.getInclusionTimerID());
		}

		accessPoint.setInclusionMode(mode);

		// start new inclusion timer (30 s) if inclusion mode is active
		if (mode != InclusionMode.MODE_OFF) {
			// The timestamp and the timer use the same 30000 ms, e.g. a call at time 1000 stores
			// 31000, so the stored timestamp reflects the timer's deadline.
			long timeoutTimestamp = System.currentTimeMillis() + 30000L;
			long timerID = this.vertx.setTimer(30000L,
					new InclusionTimeoutHandler(accessPoint, this.vertx));
			accessPoint.setInclusionTimeoutTimestamp(timeoutTimestamp);
			accessPoint.setInclusionTimerID(timerID);

			// Mode changes go out as events with caller "event" and request ID -1, separate from
			// the ACK to the requesting caller below.
			this.sendBackendResponseObject(this.createBackendNotificationMessage(accessPoint.getID(), "event", -1,
					BackendNotificationType.ACCESS_POINT_INCLUSION_MODE_ACTIVE));
		} else {
			this.sendBackendResponseObject(this.createBackendNotificationMessage(accessPoint.getID(), "event", -1,
					BackendNotificationType.ACCESS_POINT_INCLUSION_MODE_INACTIVE));
		}

		// The ACK follows the event in both branches, including when inclusion is switched off.
		JsonObject jsonObject = this.createBackendNotificationMessage(accessPoint.getID(), callerID, requestID,
				BackendNotificationType.RESPONSE_ACK);
		this.sendBackendResponseObject(jsonObject);
	}

	public void handleCoprocessorFactoryResetCommand(String callerID, int requestID,
			ShareableHMIPAccessPoint accessPoint) {
		// The four coprocessor commands share one pattern: build a transaction through
		// TransactionTaskFactory, add it to the access point's TransactionManager, and start the
		// RF side only when addTransaction returns true.
		Transaction transaction = TransactionTaskFactory.createAccessPointCoprocessorFactoryResetTransaction(
				accessPoint, callerID,
				requestID);

		TransactionManager transactionManager = accessPoint.getTransactionManager();

		if (transactionManager.addTransaction(transaction)) {
			this.startTransaction(accessPoint);
		}
	}

	public void handleCoprocessorGetDutyCycleCommand(String callerID, int requestID,
			ShareableHMIPAccessPoint accessPoint) {
		Transaction transaction = TransactionTaskFactory.createAccessPointCoprocessorGetDutyCycleTransaction(
				accessPoint,
				callerID,
				requestID);

		TransactionManager transactionManager = accessPoint.getTransactionManager();

		if (transactionManager.addTransaction(transaction)) {
			this.startTransaction(accessPoint);
		}
	}

	public void handleCoprocessorGetDefaultIpCommand(String callerID, int requestID,
			ShareableHMIPAccessPoint accessPoint) {
		Transaction transaction = TransactionTaskFactory.createAccessPointCoprocessorGetDefaultIpTransaction(
				accessPoint, callerID, requestID);

		TransactionManager transactionManager = accessPoint.getTransactionManager();

		if (transactionManager.addTransaction(transaction)) {
			this.startTransaction(accessPoint);
		}
	}

	public void handleCoprocessorReaddLinkPartnerCommand(String callerID, int requestID,
			ShareableHMIPAccessPoint accessPoint) {
		Transaction transaction = TransactionTaskFactory
				.createAccessPointCoprocessorAddAllDevicesAsLinkPartnerTransaction(accessPoint, callerID, requestID);

		TransactionManager transactionManager = accessPoint.getTransactionManager();

		if (transactionManager.addTransaction(transaction)) {
			this.startTransaction(accessPoint);
		}
	}

	public void handleAccessPointExchangeCommand(String callerId, int requestId, ShareableHMIPAccessPoint accessPoint,
			ShareableHMIPAccessPoint newAccessPoint) {
		// Only exchange onto a different access point without devices, once the old one's key backup is done.
		if (!accessPoint.getID().equals(newAccessPoint.getID()) && (newAccessPoint.getDeviceMap().size() == 0)
				&& (accessPoint.getNwkExchangeState() == AccessPointNetworkKeyExchangeState.BACKUP_DONE)) {

			// Both the old and the new access point get a blacklist timeout started before their
			// connections are terminated.
			AccessPointBlackListTimeoutHandler oldHandler =
					new AccessPointBlackListTimeoutHandler(accessPoint.getID(), this.vertx);
			oldHandler.startTimeout();

			AccessPointBlackListTimeoutHandler newHandler =
					new AccessPointBlackListTimeoutHandler(newAccessPoint.getID(), this.vertx);
			newHandler.startTimeout();

			JsonObject terminateConnectionMsg = new JsonObject();
			terminateConnectionMsg.putString("accesspoint.id", accessPoint.getID());
			this.vertx.eventBus().publish("access.point.connection.terminate", terminateConnectionMsg);

			terminateConnectionMsg.putString("accesspoint.id", newAccessPoint.getID());
			this.vertx.eventBus().publish("access.point.connection.terminate", terminateConnectionMsg);

			// The exchange goes on asynchronously. Persistence is asked to load the old access
			// point's network key exchange data, and GetEncryptedNetworkkeyResponseHandler
			// receives the reply along with both access points and the caller's IDs.
			GetEncryptedNetworkkeyResponseHandler responseHandler = new GetEncryptedNetworkkeyResponseHandler(
					this.vertx,
					accessPoint, newAccessPoint, callerId, requestId);

			PersistenceAccessPointCommandDTO commandDTO = new PersistenceAccessPointCommandDTO(
					PersistenceCommandType.PERSISTENCE_COMMAND_LOAD_NETWORK_KEY_EXCHANGE_DATA,
					accessPoint.getID());
			this.vertx.eventBus().send("persistence.hmip", commandDTO.toJson(),
					responseHandler);
		} else {
			// Any failed condition yields one rejection carrying both access point IDs, and
			// nothing else changes. Examples are equal IDs, a new access point that already has a
			// device, or a state other than BACKUP_DONE.
			AccessPointExchangeNotificationDTO notification = new AccessPointExchangeNotificationDTO(
					accessPoint.getID(),
					callerId, requestId, BackendNotificationType.RESPONSE_ACCESSPOINT_EXCHANGE_REJECTED,
					newAccessPoint.getID());
			this.sendBackendResponseObject(notification.toJson());
		}
	}

	public void handleBlackListAddCommand(String callerId, int requestId, ShareableHMIPAccessPoint accessPoint,
			String reasonParameter) {
		// Blacklist this access point
		ShareableAccessPointBlackListItem blackListItem = new ShareableAccessPointBlackListItem(accessPoint.getID(),
				System.currentTimeMillis(), 0, ShareableAccessPointBlackListItem.BlackListReason.MIGRATION);
		// The entry records the current time and the MIGRATION reason, with the caller's parameter
		// kept as reason data.
		blackListItem.setReasonData(reasonParameter);
		// The entry is put in the shared map before the transaction is queued, so the save task
		// that runs later finds the map already holding it.
		this.blackListAccessPoints.put(accessPoint.getID(), blackListItem);

		// Disconnect the access point and save the access point black list
		ArrayList<Object> tasks = new ArrayList<Object>(2);
		// The disconnect task comes before the blacklist save in the task list; the initial
		// capacity of 2 matches these two tasks.
		tasks.add(new AccessPointDisconnectCommand());
		PersistenceBaseCommandDTO commandDTO =
				new PersistenceBaseCommandDTO(PersistenceCommandType.PERSISTENCE_COMMAND_SAVE_BLACKLIST);

		tasks.add(new DevicePersistenceCommand(commandDTO.toJson().toMap()));
		Transaction transaction = new Transaction(tasks, TransactionPriority.AS_SOON_AS_POSSIBLE, callerId, requestId,
				new ArrayList(0));

		TransactionManager transactionManager = accessPoint.getTransactionManager();

		// As with the coprocessor commands, the RF side is started only when addTransaction
		// returns true.
		if (transactionManager.addTransaction(transaction)) {
			this.startTransaction(accessPoint);
		}
	}

	public void handleBlackListRemoveCommand(String callerId, int requestId, ShareableHMIPAccessPoint accessPoint) {
		// Remove this access point from the black list
		this.blackListAccessPoints.remove(accessPoint.getID());

		// ACK the response
		AccessPointNotificationDTO notification = new AccessPointNotificationDTO(accessPoint.getID(), callerId,
				requestId,
				BackendNotificationType.RESPONSE_ACK);
		// The ACK is published before the save is queued, so the caller is acknowledged without
		// waiting for persistence; removing an ID that was never blacklisted still ACKs and saves.
		this.sendBackendResponseObject(notification.toJson());

		// Save access point blacklist
		ArrayList<Object> tasks = new ArrayList<Object>(1);
		PersistenceBaseCommandDTO commandDTO =
				new PersistenceBaseCommandDTO(PersistenceCommandType.PERSISTENCE_COMMAND_SAVE_BLACKLIST);

		tasks.add(new DevicePersistenceCommand(commandDTO.toJson().toMap()));
		// Unlike the add command there is no disconnect task; the transaction holds only the
		// blacklist save.
		Transaction transaction = new Transaction(tasks, TransactionPriority.AS_SOON_AS_POSSIBLE, callerId, requestId,
				new ArrayList(0));

		TransactionManager transactionManager = accessPoint.getTransactionManager();

		if (transactionManager.addTransaction(transaction)) {
			this.startTransaction(accessPoint);
		}
	}

}
