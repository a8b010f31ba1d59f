/*
 * Starts and tracks firmware update handlers, keyed by device ID in the handlers map. command
 * checks a start request against the shared device, access point and firmware image maps. It
 * answers with UNKNOWN_DEVICE, NAK or ACK on the backend notification address. frame passes parsed
 * update frames to the handler of their device, and every backend notification goes to all
 * handlers in the map. A handler leaves the map through the callback given to its start, and only
 * then can the same device be updated again.
 */
package de.eq3.cbcs.server.core.vertx;

import de.eq3.cbcs.devicedescription.ChannelDescription;
import de.eq3.cbcs.devicedescription.ChannelType;
import de.eq3.cbcs.devicemanagement.HMIPDevice;
import de.eq3.cbcs.protocol.hmip.HomeMaticIPFrameFactory;
import de.eq3.cbcs.protocol.hmip.application.otau.OTAUFrame;
import de.eq3.cbcs.protocol.hmip.networkmanagement.ListenerMode;
import de.eq3.cbcs.server.core.devicedescriptions.DeviceTypeMapKey;
import de.eq3.cbcs.server.core.devicemanagement.ShareableHMIPAccessPoint;
import de.eq3.cbcs.server.core.otau.authorization.SmokeDetectorUpdateDoAuthorizationHandler;
import de.eq3.cbcs.server.core.otau.handler.AbstractUpdateHandler;
import de.eq3.cbcs.server.core.otau.handler.PermanentListenerUnicastHandler;
import de.eq3.cbcs.server.core.otau.util.FirmwareImage;
import de.eq3.cbcs.server.core.vertx.dto.otau.command.OTAUCommandType;
import de.eq3.cbcs.server.core.vertx.dto.otau.command.OTAUGenericDeviceCommandDTO;
import de.eq3.cbcs.server.core.vertx.dto.otau.notification.OTAUGenericDeviceFrameDTO;
import de.eq3.cbcs.server.core.vertx.dto.otau.notification.OTAUNotificationType;
import de.eq3.cbcs.util.EQ3LoggerFactory;
import de.eq3.cbcs.util.IEQ3Logger;
import de.eq3.cbcs.vertx.contract.WaitForCondition;
import de.eq3.cbcs.vertx.eventbus.dto.notification.AccessPointNotificationDTO;
import de.eq3.cbcs.vertx.eventbus.dto.notification.BackendNotificationType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.vertx.java.core.Handler;
import org.vertx.java.core.eventbus.Message;
import org.vertx.java.core.json.JsonObject;
import org.vertx.java.platform.Verticle;

/**
 * Runs the firmware updates of devices. FIRMWARE_UPDATE_COMMAND_START_UPDATE on
 * "firmware.update.subsystem.command" starts an update handler for a device whose firmware is
 * older than the loaded image; a smoke detector is updated only once its test succeeded (the
 * authorization handler sends the command again as OTAU_AUTHORIZATION). The handlers get the
 * devices' update frames from "firmware.update.notification" and the backend notifications.
 */
@WaitForCondition("persistent.data.loaded")
public class OTAUSubsystem extends Verticle {

    private static final IEQ3Logger logger = EQ3LoggerFactory.getLogger(OTAUSubsystem.class);

    /**
     * Running handlers by device ID. The containsKey check in command stops a second update of a
     * device while its handler is still in the map.
     */
    private final Map<String, AbstractUpdateHandler> handlers = new HashMap<>();
    /**
     * The update ID given to new handlers is pre-incremented, so the first handler gets 1. As a
     * byte it wraps from 127 to -128.
     */
    private byte lastUpdateId;

    @Override
    public void start() {
        vertx.eventBus().registerHandler("firmware.update.subsystem.command", (Message<JsonObject> message) -> command(message.body()));
        vertx.eventBus().registerHandler("firmware.update.notification", (Message<JsonObject> message) -> frame(message.body()));
        vertx.eventBus().registerHandler("backend.notification.hmip", (Message<JsonObject> message) -> {
            // The values are copied first, so the loop is not disturbed if the map changes while a
            // handler processes the notification.
            for (AbstractUpdateHandler handler : new ArrayList<>(handlers.values())) {
                handler.backendNotification(message.body());
            }
        });
    }

    private void command(JsonObject body) {
        OTAUGenericDeviceCommandDTO command = new OTAUGenericDeviceCommandDTO();
        command.init(body);
        // Every other command type is ignored, and no answer is published for it.
        if (command.getCommandType() != OTAUCommandType.FIRMWARE_UPDATE_COMMAND_START_UPDATE) {
            return;
        }
        HMIPDevice device = (HMIPDevice) vertx.sharedData().getMap("devicemanagement.hmip.devices").get(command.getDeviceId());
        ShareableHMIPAccessPoint accessPoint = (ShareableHMIPAccessPoint) vertx.sharedData().getMap("devicemanagement.hmip.accesspoints")
                .get(command.getAccessPointId());
        // A device or access point missing from the shared maps is answered with UNKNOWN_DEVICE
        // before any firmware image is looked up.
        if (device == null || accessPoint == null) {
            answer(command, BackendNotificationType.UNKNOWN_DEVICE);
            return;
        }
        FirmwareImage image = (FirmwareImage) vertx.sharedData().getMap("server.core.vertx.firmwareimages")
                .get(new DeviceTypeMapKey(device.getDeviceType().getManufacturerCode(), device.getDeviceType().getId()));
        boolean smokeDetector = isSmokeDetector(device);
        // Four cases give NAK: there is no image for the device type; the firmware is not older
        // than the image (a device at version 5 with an image at 5 is refused); a handler for the
        // device is already running; or the device is neither a permanent listener nor a smoke
        // detector.
        if (image == null || device.getFirmwareVersion() >= image.getVersion() || handlers.containsKey(device.getID())
                || (device.getListenerMode() != ListenerMode.PERMANENT_LISTENER && !smokeDetector)) {
            logger.info("No firmware update for {}", device.getID());
            answer(command, BackendNotificationType.RESPONSE_NAK);
            return;
        }
        // ACK is published before the smoke detector branch, so a smoke detector's first request
        // is acknowledged even though its update has not yet begun.
        answer(command, BackendNotificationType.RESPONSE_ACK);
        // Only the caller ID OTAU_AUTHORIZATION lets a smoke detector get past this point. Any
        // other caller starts the authorization handler and returns without an update handler.
        if (smokeDetector && !"OTAU_AUTHORIZATION".equals(command.getCallerId())) {
            logger.info("Firmware update of {} waits for a successful smoke test", device.getID());
            new SmokeDetectorUpdateDoAuthorizationHandler(vertx, device).start();
            return;
        }
        // The ID is kept in a final local for the removal callback below.
        final String deviceID = device.getID();
        AbstractUpdateHandler handler = new PermanentListenerUnicastHandler(vertx, accessPoint, image, device.getDeviceType(), ++lastUpdateId,
                Collections.singletonList(device));
        // The handler is put into the map before start runs, so the removal callback finds the
        // entry even if the handler finishes at once.
        handlers.put(deviceID, handler);
        handler.start(() -> handlers.remove(deviceID));
    }

    /**
     * Returns true as soon as any channel of the device description has the smoke detector type. A
     * device without such a channel, or with no channels, gives false.
     */
    private static boolean isSmokeDetector(HMIPDevice device) {
        for (ChannelDescription channel : device.getDeviceDescription().getChannelDescriptionList()) {
            if (channel.getChannelType() == ChannelType.SMOKE_DETECTOR) {
                return true;
            }
        }
        return false;
    }

    /**
     * The answer is published, not sent, so every listener on the address receives it. It carries
     * the command's access point ID, caller ID and request ID so it can be matched to the command.
     */
    private void answer(OTAUGenericDeviceCommandDTO command, BackendNotificationType type) {
        vertx.eventBus().publish("backend.notification.hmip",
                new AccessPointNotificationDTO(command.getAccessPointId(), command.getCallerId(), command.getRequestId(), type).toJson());
    }

    /**
     * An update frame of a device, answering a transaction of its handler unless the caller is
     * "event".
     */
    private void frame(JsonObject body) {
        OTAUGenericDeviceFrameDTO received = new OTAUGenericDeviceFrameDTO();
        received.init(body);
        AbstractUpdateHandler handler = handlers.get(received.getDeviceId());
        // Frames of other notification types, and frames for devices with no running handler, are
        // dropped silently.
        if (received.getNotificationType() != OTAUNotificationType.FIRMWARE_UPDATE_NOTIFICATION_FRAME_RECEIVED || handler == null) {
            return;
        }
        try {
            // A frame that fails to parse, or parses to something other than an OTAUFrame, throws.
            // The catch below only logs it at debug level, and the handler never sees it.
            OTAUFrame frame = (OTAUFrame) HomeMaticIPFrameFactory.parseFrameData(received.getFrameData());
            // The device is fetched again from the shared map. The last argument is false only for
            // frames whose caller ID is "event".
            handler.frameReceived((HMIPDevice) vertx.sharedData().getMap("devicemanagement.hmip.devices").get(received.getDeviceId()), frame,
                    !"event".equals(received.getCallerId()));
        } catch (Exception e) {
            logger.debug("Update frame cannot be parsed: {}", e.getMessage());
        }
    }
}
