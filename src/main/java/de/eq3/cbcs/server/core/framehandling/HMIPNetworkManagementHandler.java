/*
 * Runs inclusion and exclusion of devices. An inclusion request that passes the mode, whitelist,
 * pending and known-device checks reserves a free address, is remembered in the static pending map
 * by device ID, and has a GetInclusionDataCommand queued. The key server's response takes the
 * request out of pending. It then either publishes a rejection, or creates and persists the device
 * and queues link partner, acceptance frame and DeviceIncludedCommand, in that order. Exclusion
 * removes the device after the conclude frame is sent.
 */
package de.eq3.cbcs.server.core.framehandling;

import de.eq3.cbcs.devicedescription.DeviceType;
import de.eq3.cbcs.devicemanagement.IDevice;
import de.eq3.cbcs.devicemanagement.InclusionMode;
import de.eq3.cbcs.devicemanagement.InclusionState;
import de.eq3.cbcs.devicemanagement.Transaction;
import de.eq3.cbcs.devicemanagement.TransactionPriority;
import de.eq3.cbcs.hmipcommand.AddLinkPartnerCommand;
import de.eq3.cbcs.hmipcommand.GetInclusionDataCommand;
import de.eq3.cbcs.hmipcommand.SendFrameCommand;
import de.eq3.cbcs.protocol.hmip.HomeMaticIPFrameHeader;
import de.eq3.cbcs.protocol.hmip.IHomeMaticIPFrame;
import de.eq3.cbcs.protocol.hmip.networkmanagement.DeviceInclusionAcceptFrame;
import de.eq3.cbcs.protocol.hmip.networkmanagement.DeviceInclusionRequestFrame;
import de.eq3.cbcs.protocol.hmip.networkmanagement.ListenerMode;
import de.eq3.cbcs.server.core.devicedescriptions.DeviceTypeMapKey;
import de.eq3.cbcs.server.core.devicedescriptions.ShareableDeviceTypeList;
import de.eq3.cbcs.server.core.devicemanagement.DeviceIncludedCommand;
import de.eq3.cbcs.server.core.devicemanagement.ObjectModelDeleteDeviceCommand;
import de.eq3.cbcs.server.core.devicemanagement.ShareableHMIPAccessPoint;
import de.eq3.cbcs.server.core.devicemanagement.ShareableHMIPDevice;
import de.eq3.cbcs.server.core.vertx.dto.InclusionKeyServerResponseDTO;
import de.eq3.cbcs.server.core.vertx.dto.StartWorkerDTO;
import de.eq3.cbcs.server.core.vertx.dto.persistence.PersistenceCommandType;
import de.eq3.cbcs.server.core.vertx.dto.persistence.PersistenceDeviceCommandDTO;
import de.eq3.cbcs.util.EQ3LoggerFactory;
import de.eq3.cbcs.util.IEQ3Logger;
import de.eq3.cbcs.util.core.ByteArrayUtils;
import de.eq3.cbcs.vertx.eventbus.dto.notification.BackendNotificationType;
import de.eq3.cbcs.vertx.eventbus.dto.notification.DeviceNotificationDTO;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.vertx.java.core.Vertx;
import org.vertx.java.core.shareddata.ConcurrentSharedMap;

/**
 * The inclusion and exclusion of devices. An inclusion request in the inclusion window asks the
 * access point for the key material under a new device address; the key server's answer either
 * creates the device and sends it the acceptance, or rejects it.
 */
public class HMIPNetworkManagementHandler {

    private static final IEQ3Logger logger = EQ3LoggerFactory.getLogger(HMIPNetworkManagementHandler.class);

    /** Inclusions waiting for the key server, by device ID. */
    private static final Map<String, GetInclusionDataCommand> pending = new ConcurrentHashMap<>();

    public static void handleDeviceInclusionRequest(DeviceInclusionRequestFrame frame, Vertx vertx, ShareableHMIPAccessPoint accessPoint) {
        // The device ID is the hex form of the SGTIN. The same form keys pending, the shared
        // device map and the whitelist check.
        String deviceID = ByteArrayUtils.getHexString(frame.getSGTIN());
        InclusionMode mode = accessPoint.getInclusionMode();
        // Any one of these drops the request with only a log line: inclusion off, list mode
        // without the device on the whitelist, an inclusion of the device already waiting, or the
        // device already known on any access point. The pending check keeps a repeated request
        // from reserving a second address.
        if (mode == InclusionMode.MODE_OFF || (mode == InclusionMode.MODE_LIST && !accessPoint.inclusionWhiteListContains(deviceID))
                || pending.containsKey(deviceID) || vertx.sharedData().getMap("devicemanagement.hmip.devices").containsKey(deviceID)) {
            logger.info("AP {}: inclusion request of {} ignored", accessPoint.getID(), deviceID);
            return;
        }
        // The address is chosen before the command enters pending, so freeAddress does not count
        // this inclusion yet. Once the command is put in pending, its address is taken for later
        // requests.
        GetInclusionDataCommand command = new GetInclusionDataCommand(frame, freeAddress(accessPoint));
        pending.put(deviceID, command);
        // Only the inclusion data command is queued, and no device is named because none exists
        // yet.
        queue(vertx, accessPoint, new ArrayList<Object>(Collections.singletonList(command)), Collections.<IDevice>emptyList());
    }

    /**
     * The first address from 000001 that no device of the access point and no pending inclusion
     * has.
     */
    private static byte[] freeAddress(ShareableHMIPAccessPoint accessPoint) {
        // The keys of the access point's device map are compared as addresses, in the same string
        // form the loop below tests.
        List<String> taken = new ArrayList<>(accessPoint.getDeviceMap().keySet());
        // Because pending is shared by all access points, addresses reserved by pending inclusions
        // on any access point count as taken.
        for (GetInclusionDataCommand command : pending.values()) {
            taken.add(ByteArrayUtils.getHexString(command.getNewDeviceAddress()));
        }
        // The comparison is by string, so taken entries match only if they are upper-case
        // six-digit hex. For example, with 000001 and 000002 taken, the loop tests 1, then 2, and
        // returns 000003.
        int address = 1;
        while (taken.contains(String.format("%06X", address))) {
            address++;
        }
        return ByteArrayUtils.getBytes(String.format("%06X", address));
    }

    public static void handleKeyServerResponse(InclusionKeyServerResponseDTO response, Vertx vertx) {
        // Same hex form as the request's device ID, so it finds the pending entry.
        String deviceID = ByteArrayUtils.getHexString(response.getJoiningDeviceSgtin());
        // The entry is removed before any check, so a response is used at most once even when the
        // method returns early. A duplicate response finds nothing.
        GetInclusionDataCommand request = pending.remove(deviceID);
        ConcurrentSharedMap<String, ShareableHMIPAccessPoint> accessPoints = vertx.sharedData().getMap("devicemanagement.hmip.accesspoints");
        ShareableHMIPAccessPoint accessPoint = accessPoints.get(response.getAccessPointId());
        // A response without a pending request, or for an access point not in the shared map,
        // publishes nothing.
        if (request == null || accessPoint == null) {
            return;
        }
        DeviceInclusionRequestFrame frame = request.getInclusionRequest();
        ConcurrentSharedMap<DeviceTypeMapKey, ShareableDeviceTypeList> deviceTypes = vertx.sharedData().getMap("devicemanagement.hmip.devicetypes");
        // The type is looked up first by manufacturer code and device type from the request frame,
        // then by firmware version. A miss at either step leaves type null.
        ShareableDeviceTypeList types = deviceTypes.get(new DeviceTypeMapKey(frame.getManufacturerCode(), frame.getDeviceType()));
        DeviceType type = types == null ? null : types.getDeviceTypeByVersion(frame.getManufacturerFirmwareVersion());
        // A refusal by the key server and an unknown type both publish DEVICE_INCLUSION_REJECTED.
        // Since the pending entry is already gone, a new request can start over.
        if (!response.isAccepted() || type == null) {
            logger.info("AP {}: inclusion of {} rejected", accessPoint.getID(), deviceID);
            vertx.eventBus().publish("backend.notification.hmip",
                    new DeviceNotificationDTO(accessPoint.getID(), deviceID, "event", -1, BackendNotificationType.DEVICE_INCLUSION_REJECTED).toJson());
            return;
        }
        // The frame's operation mode is used as the ordinal of ListenerMode, so 0 picks the first
        // constant. A value beyond the enum's size throws ArrayIndexOutOfBoundsException.
        ListenerMode listenerMode = ListenerMode.values()[frame.getOperationMode()];
        // The device takes the address that freeAddress reserved for the request.
        ShareableHMIPDevice device = new ShareableHMIPDevice(deviceID, ByteArrayUtils.getHexString(request.getNewDeviceAddress()), type,
                frame.getManufacturerFirmwareVersion(), listenerMode);
        // The device stays INCLUSION_PENDING until the queued DeviceIncludedCommand sets INCLUDED.
        device.setInclusionState(InclusionState.INCLUSION_PENDING);
        // The device enters both maps before the acceptance is sent. From here on, its address
        // counts as taken through the device map, and further requests from it are ignored as
        // known.
        accessPoint.addDevice(device);
        ConcurrentSharedMap<String, ShareableHMIPDevice> devices = vertx.sharedData().getMap("devicemanagement.hmip.devices");
        devices.put(deviceID, device);
        vertx.eventBus().send("persistence.hmip", new PersistenceDeviceCommandDTO(PersistenceCommandType.PERSISTENCE_COMMAND_SAVE_DEVICE, deviceID).toJson());

        // The acceptance payload is the new address, the encrypted network key, the network key
        // MIC and the key server nonce, in that order.
        ByteArrayOutputStream acceptance = new ByteArrayOutputStream();
        acceptance.writeBytes(request.getNewDeviceAddress());
        acceptance.writeBytes(response.getJoiningDeviceEncryptedNetworkKey());
        acceptance.writeBytes(response.getNetworkKeyMic());
        acceptance.writeBytes(response.getKeyServerNonce());
        // The header copies the request's IP source and leaves its two other three-byte fields
        // zero.
        DeviceInclusionAcceptFrame accept = new DeviceInclusionAcceptFrame(new HomeMaticIPFrameHeader(new byte[3], frame.getHeader().getIpSource(),
                new byte[3]), acceptance.toByteArray());
        // The access point gets the new address as a link partner before the acceptance frame to
        // it is sent. The device is marked included only after that frame's task.
        List<Object> tasks = new ArrayList<>();
        tasks.add(new AddLinkPartnerCommand(request.getNewDeviceAddress()));
        tasks.add(new SendFrameCommand(accept, false, listenerMode));
        tasks.add(new DeviceIncludedCommand(vertx, device));
        queue(vertx, accessPoint, tasks, Collections.<IDevice>singletonList(device));
    }

    private static void queue(Vertx vertx, ShareableHMIPAccessPoint accessPoint, List<Object> tasks, List<IDevice> devices) {
        // The worker on rf.out.hmip is told to start only when addTransaction returns true.
        if (accessPoint.getTransactionManager().addTransaction(new Transaction(tasks, TransactionPriority.AS_SOON_AS_POSSIBLE, "event", -1, devices))) {
            vertx.eventBus().send("rf.out.hmip", new StartWorkerDTO(accessPoint.getID()).toJson());
        }
    }

    /**
     * Once the exclude-conclude frame is sent, the device is gone.
     */
    public static void handleDeviceExcludeConcludeSent(IHomeMaticIPFrame frame, Vertx vertx, ShareableHMIPAccessPoint accessPoint) {
        // The frame's destination address is looked up in the access point's device map. Frames to
        // addresses it does not hold are ignored.
        IDevice device = accessPoint.getDevice(ByteArrayUtils.getHexString(frame.getHeader().getDestination()));
        if (device != null) {
            removeDevice(device, vertx);
        }
    }

    /**
     * The device leaves the object model and the persistence, and DEVICE_EXCLUDED is published.
     */
    public static void removeDevice(IDevice device, Vertx vertx) {
        String accessPointID = device.getAccessPoint().getID();
        // The object model deletion runs first, then the persistence delete is sent and
        // DEVICE_EXCLUDED is published with the access point ID read above.
        new ObjectModelDeleteDeviceCommand(device, vertx).executeCommand();
        vertx.eventBus().send("persistence.hmip", new PersistenceDeviceCommandDTO(PersistenceCommandType.PERSISTENCE_COMMAND_DELETE_DEVICE, device.getID()).toJson());
        vertx.eventBus().publish("backend.notification.hmip",
                new DeviceNotificationDTO(accessPointID, device.getID(), "event", -1, BackendNotificationType.DEVICE_EXCLUDED).toJson());
    }
}
