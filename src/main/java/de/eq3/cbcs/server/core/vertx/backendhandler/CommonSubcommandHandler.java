/*
 * Handles backend commands that are not tied to one access point. Firmware commands ask the loader
 * to load files, either all at once or for device types found in the shared device type map, and
 * are published to the loader address with no reply to the caller. The access point list is
 * published as a backend notification carrying the caller and request IDs.
 */
package de.eq3.cbcs.server.core.vertx.backendhandler;

import de.eq3.cbcs.devicedescription.DeviceType;
import de.eq3.cbcs.devicedescription.HMIPDeviceDescription;
import de.eq3.cbcs.devicemanagement.HMIPAccessPoint;
import de.eq3.cbcs.server.core.devicedescriptions.DeviceTypeMapKey;
import de.eq3.cbcs.server.core.devicedescriptions.ShareableDeviceTypeList;
import de.eq3.cbcs.server.core.devicemanagement.ShareableHMIPAccessPoint;
import de.eq3.cbcs.server.core.vertx.dto.fwloader.FirmwareLoaderBaseCommandDTO;
import de.eq3.cbcs.server.core.vertx.dto.fwloader.FirmwareLoaderCommandType;
import de.eq3.cbcs.server.core.vertx.dto.fwloader.FirmwareLoaderDeviceTypeCommandDTO;
import de.eq3.cbcs.util.EQ3LoggerFactory;
import de.eq3.cbcs.util.IEQ3Logger;
import de.eq3.cbcs.vertx.eventbus.dto.notification.AccessPointListNotificationDTO;
import de.eq3.cbcs.vertx.eventbus.dto.notification.BackendNotificationType;
import de.eq3.cbcs.vertx.eventbus.dto.objects.AccessPointDTO;

import java.util.ArrayList;
import java.util.Map;

import org.vertx.java.core.Vertx;
import org.vertx.java.core.shareddata.ConcurrentSharedMap;

public class CommonSubcommandHandler extends AbstractSubcommandHandler {

	private static IEQ3Logger logger = EQ3LoggerFactory.getLogger(CommonSubcommandHandler.class);

	public CommonSubcommandHandler(Vertx vertx) {
		super(vertx);
	}

	/**
	 * Publishes a single LOAD_ALL command; the command carries no caller or request ID, so no
	 * reply is tied to this request.
	 */
	public void handleFirmwareUpdateLoadAll(String callerID, int requestID) {
		FirmwareLoaderBaseCommandDTO command =
				new FirmwareLoaderBaseCommandDTO(FirmwareLoaderCommandType.FIRMWARE_UPDATE_COMMAND_LOAD_ALL);
		this.vertx.eventBus().publish("firmware.update.loader.command", command.toJson());
	}

	public void handleFirmwareUpdateLoadType(String callerID, int requestID, int deviceTypeId) {
		ConcurrentSharedMap<DeviceTypeMapKey, ShareableDeviceTypeList> deviceTypesMap =
				this.vertx.sharedData().getMap("devicemanagement.hmip.devicetypes");

		logger.debug("Loading firmware file for device type " + deviceTypeId + " ...");

		// Scans each key's device type list and returns at the first type whose ID matches, so at
		// most one LOAD_TYPE command is published, naming the map key that holds that type. With
		// no match nothing is published and no error is reported.
		for (Map.Entry<DeviceTypeMapKey, ShareableDeviceTypeList> entry : deviceTypesMap.entrySet()) {
			DeviceTypeMapKey deviceTypeMapKey = entry.getKey();

			for (DeviceType deviceType : entry.getValue().getDeviceTypeList()) {
				if (deviceType.getId() == deviceTypeId) {
					FirmwareLoaderDeviceTypeCommandDTO command =
							new FirmwareLoaderDeviceTypeCommandDTO(
									FirmwareLoaderCommandType.FIRMWARE_UPDATE_COMMAND_LOAD_TYPE,
									deviceTypeMapKey);
					this.vertx.eventBus().publish("firmware.update.loader.command",
							command.toJson());
					return;
				}
			}
		}
	}

	/**
	 * Unlike the single-type variant this does not stop at a match. It publishes one LOAD_TYPE
	 * command per device type whose HMIP description ID equals the given ID, e.g. two matching
	 * types under one key yield two commands for that key.
	 */
	public void handleFirmwareUpdateLoadTypes(String callerID, int requestID, String deviceDescriptionId) {
		ConcurrentSharedMap<DeviceTypeMapKey, ShareableDeviceTypeList> deviceTypesMap =
				this.vertx.sharedData().getMap("devicemanagement.hmip.devicetypes");

		logger.debug("Loading firmware files for all device types with description ID '" + deviceDescriptionId
				+ "'...");

		for (Map.Entry<DeviceTypeMapKey, ShareableDeviceTypeList> entry : deviceTypesMap.entrySet()) {
			DeviceTypeMapKey deviceTypeMapKey = entry.getKey();

			for (DeviceType deviceType : entry.getValue().getDeviceTypeList()) {
				// The instanceof check runs before the cast, so types whose description is not an
				// HMIPDeviceDescription are skipped and never match.
				if ((deviceType.getDeviceDescription() instanceof HMIPDeviceDescription)
						&& ((HMIPDeviceDescription) deviceType.getDeviceDescription()).getId()
								.equals(deviceDescriptionId)) {
					logger.debug("Loading firmware file for DeviceTypeMapKey with deviceTypeID='"
							+ deviceTypeMapKey.getDeviceTypeID()
							+ "' and manufacturerCode='" + deviceTypeMapKey.getManufacturerCode() + "'...");

					FirmwareLoaderDeviceTypeCommandDTO command =
							new FirmwareLoaderDeviceTypeCommandDTO(
									FirmwareLoaderCommandType.FIRMWARE_UPDATE_COMMAND_LOAD_TYPE,
									deviceTypeMapKey);
					this.vertx.eventBus().publish("firmware.update.loader.command",
							command.toJson());
				}
			}
		}
	}

	/**
	 * Reports each access point in the shared map by ID and inclusion mode name; an empty map
	 * still gives a RESPONSE_ACCESSPOINT_LIST, with an empty list.
	 */
	public void handleGetAccessPointList(String callerID, int requestID) {
		ConcurrentSharedMap<String, ShareableHMIPAccessPoint> accessPointMap = this.getAccessPoints();
		ArrayList<AccessPointDTO> accessPoints = new ArrayList<AccessPointDTO>();
		for (HMIPAccessPoint accessPoint : accessPointMap.values()) {
			accessPoints.add(new AccessPointDTO(accessPoint.getID(), accessPoint.getInclusionMode().name()));
		}
		AccessPointListNotificationDTO notification = new AccessPointListNotificationDTO(callerID, requestID,
				BackendNotificationType.RESPONSE_ACCESSPOINT_LIST, accessPoints);
		this.sendBackendResponseObject(notification.toJson());
	}

}
