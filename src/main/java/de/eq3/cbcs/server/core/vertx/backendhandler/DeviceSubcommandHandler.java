/*
 * Handles device-level backend commands for one access point: exclude, routing-table request,
 * configuration read and firmware update start. Each command first resolves the device through
 * findDevice. When the device cannot be resolved, findDevice has already answered the caller and
 * returns null, so each command simply stops. Frame commands build header-only frames addressed to
 * the device and queue them as one transaction on the access point's transaction manager.
 * Configuration reads go to persistence with a response handler, and updates are passed to the
 * firmware update subsystem over the event bus.
 */
package de.eq3.cbcs.server.core.vertx.backendhandler;

import de.eq3.cbcs.devicemanagement.HMIPDevice;
import de.eq3.cbcs.devicemanagement.IDevice;
import de.eq3.cbcs.devicemanagement.Transaction;
import de.eq3.cbcs.devicemanagement.TransactionPriority;
import de.eq3.cbcs.hmipcommand.SendFrameCommand;
import de.eq3.cbcs.protocol.hmip.HomeMaticIPFrame;
import de.eq3.cbcs.protocol.hmip.HomeMaticIPFrameHeader;
import de.eq3.cbcs.protocol.hmip.HomeMaticIPFrameType;
import de.eq3.cbcs.server.core.backend.DeviceNotFoundException;
import de.eq3.cbcs.server.core.backend.WrongAccessPointException;
import de.eq3.cbcs.server.core.devicemanagement.ShareableHMIPAccessPoint;
import de.eq3.cbcs.server.core.framehandling.HMIPNetworkManagementHandler;
import de.eq3.cbcs.server.core.vertx.dto.otau.command.OTAUCommandType;
import de.eq3.cbcs.server.core.vertx.dto.otau.command.OTAUGenericDeviceCommandDTO;
import de.eq3.cbcs.server.core.vertx.dto.persistence.PersistenceCommandType;
import de.eq3.cbcs.server.core.vertx.dto.persistence.PersistenceDeviceChannelCommandDTO;
import de.eq3.cbcs.server.core.vertx.handler.GetConfigurationResponseHandler;
import de.eq3.cbcs.util.core.ByteArrayUtils;
import de.eq3.cbcs.vertx.eventbus.dto.notification.BackendNotificationType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.vertx.java.core.Vertx;

/**
 * Carries out the backend's device commands. A device the access point does not hold is
 * answered with UNKNOWN_DEVICE or WRONG_ACCESS_POINT.
 */
public class DeviceSubcommandHandler extends AbstractSubcommandHandler {

    public DeviceSubcommandHandler(Vertx vertx) {
        super(vertx);
    }

    /**
     * Sends the device the exclude frame and, once it answered, the exclude-conclude frame, after
     * which the device is removed. Without sendRequest the device is removed at once.
     */
    public void handleDeviceExcludeCommand(String callerID, int requestID, ShareableHMIPAccessPoint accessPoint, String deviceID, boolean sendRequest) {
        // A null device means findDevice has already sent the error notification, so no further
        // answer may follow here.
        HMIPDevice device = findDevice(callerID, requestID, accessPoint, deviceID);
        if (device == null) {
            return;
        }
        if (!sendRequest) {
            // The device is removed locally and acknowledged at once, and no frame goes over the
            // radio.
            HMIPNetworkManagementHandler.removeDevice(device, vertx);
            sendBackendResponseObject(createBackendNotificationMessage(accessPoint.getID(), callerID, requestID, BackendNotificationType.RESPONSE_ACK));
            return;
        }
        List<Object> tasks = new ArrayList<>();
        // List order gives the order stated above: the exclude frame first, then the conclude
        // frame; both use the device's listener mode.
        tasks.add(new SendFrameCommand(frame(HomeMaticIPFrameType.HMIP_NM_DEVICE_EXCLUDE, device), true, device.getListenerMode()));
        tasks.add(new SendFrameCommand(frame(HomeMaticIPFrameType.HMIP_NM_DEVICE_EXCLUDE_CONCLUDE, device), false, device.getListenerMode()));
        // Both frames go into one transaction, so they are queued together for this caller and
        // request.
        queue(callerID, requestID, accessPoint, device, tasks);
    }

    /**
     * Asks the device for its routing table, which is published as RESPONSE_ROUTING_TABLE.
     */
    public void handleRoutingTableAskCommand(String callerID, int requestID, ShareableHMIPAccessPoint accessPoint, String deviceID) {
        HMIPDevice device = findDevice(callerID, requestID, accessPoint, deviceID);
        if (device != null) {
            // The single task is copied into an ArrayList<Object> because queue takes a
            // List<Object>, which Collections.singletonList of a SendFrameCommand is not.
            queue(callerID, requestID, accessPoint, device, new ArrayList<Object>(Collections.singletonList(
                    new SendFrameCommand(frame(HomeMaticIPFrameType.HMIP_RM_ROUTING_TABLE_REQUEST, device), true, device.getListenerMode()))));
        }
    }

    /**
     * Answers the channel's stored configuration, or its defaults, as RESPONSE_CONFIG_DATA.
     */
    public void handleConfigGetCommand(String callerID, int requestID, ShareableHMIPAccessPoint accessPoint, String deviceID, int channelIndex) {
        // Only the existence check is needed; persistence is addressed by deviceID and
        // channelIndex, and the response handler gets the ids it needs to answer the caller.
        if (findDevice(callerID, requestID, accessPoint, deviceID) != null) {
            sendPersistenceCommandObject(new PersistenceDeviceChannelCommandDTO(PersistenceCommandType.PERSISTENCE_COMMAND_LOAD_DEVICE_CONFIGURATION, deviceID,
                    channelIndex).toJson(), new GetConfigurationResponseHandler(vertx, accessPoint.getID(), deviceID, channelIndex, callerID, requestID));
        }
    }

    /**
     * Hands the update of the device to the firmware update subsystem, which answers.
     */
    public void handleDoUpdateCommand(String callerID, int requestID, ShareableHMIPAccessPoint accessPoint, String deviceID) {
        if (findDevice(callerID, requestID, accessPoint, deviceID) != null) {
            // A point-to-point send to the subsystem's address, with no reply handler registered
            // here.
            vertx.eventBus().send("firmware.update.subsystem.command", new OTAUGenericDeviceCommandDTO(callerID, requestID,
                    OTAUCommandType.FIRMWARE_UPDATE_COMMAND_START_UPDATE, accessPoint.getID(), deviceID).toJson());
        }
    }

    /**
     * getDevice's result is cast to HMIPDevice; a ClassCastException is not caught here. Only the
     * two lookup exceptions are turned into notifications.
     */
    protected HMIPDevice findDevice(String callerID, int requestID, ShareableHMIPAccessPoint accessPoint, String deviceID) {
        try {
            return (HMIPDevice) getDevice(accessPoint, deviceID);
        } catch (DeviceNotFoundException e) {
            sendBackendResponseObject(createBackendNotificationMessage(accessPoint.getID(), callerID, requestID, BackendNotificationType.UNKNOWN_DEVICE));
        } catch (WrongAccessPointException e) {
            sendBackendResponseObject(createBackendNotificationMessage(accessPoint.getID(), callerID, requestID, BackendNotificationType.WRONG_ACCESS_POINT));
        }
        // Reached only after one of the two notifications has been sent.
        return null;
    }

    private static HomeMaticIPFrame frame(HomeMaticIPFrameType type, HMIPDevice device) {
        // Header from two three-byte zero arrays around the device address, which getBytes decodes
        // from hex; an odd-length or non-hex address throws IllegalArgumentException. The payload
        // is empty.
        return new HomeMaticIPFrame(type, new HomeMaticIPFrameHeader(new byte[3], ByteArrayUtils.getBytes(device.getAddress()), new byte[3]), new byte[0]);
    }

    /**
     * Wraps the tasks in an AS_SOON_AS_POSSIBLE transaction that carries the caller and request id
     * and a one-device list.
     */
    protected void queue(String callerID, int requestID, ShareableHMIPAccessPoint accessPoint, IDevice device, List<Object> tasks) {
        Transaction transaction = new Transaction(tasks, TransactionPriority.AS_SOON_AS_POSSIBLE, callerID, requestID,
                Collections.singletonList(device));
        // startTransaction runs only when addTransaction returns true; on false nothing is started
        // here.
        if (accessPoint.getTransactionManager().addTransaction(transaction)) {
            startTransaction(accessPoint);
        }
    }
}
