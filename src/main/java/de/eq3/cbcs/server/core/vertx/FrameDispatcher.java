/*
 * Receives the radio frames the access points pass in and the key server's answers to inclusions.
 * Frames are parsed, matched to their access point and source device, and routed by frame type.
 * Acknowledgements and update answers complete the current transaction task of the access point.
 * Status, key press and cyclic frames update the device and publish notifications. Any frame from
 * a known device first resets its reachability state. The access point's transaction manager is
 * shared state here: answering a task can close its transaction, publish ACK or NAK, and restart
 * the send queue.
 */
package de.eq3.cbcs.server.core.vertx;

import de.eq3.cbcs.devicemanagement.HMIPDevice;
import de.eq3.cbcs.devicemanagement.IParameterValue;
import de.eq3.cbcs.devicemanagement.TransactionManager;
import de.eq3.cbcs.hmipcommand.SendFrameCommand;
import de.eq3.cbcs.hmipcommand.SendFrameOnOtauIntervalCommand;
import de.eq3.cbcs.protocol.hmip.HomeMaticIPFrame;
import de.eq3.cbcs.protocol.hmip.HomeMaticIPFrameFactory;
import de.eq3.cbcs.protocol.hmip.IHomeMaticIPFrame;
import de.eq3.cbcs.protocol.hmip.application.otau.OTAUFrame;
import de.eq3.cbcs.protocol.hmip.networkmanagement.DeviceInclusionRequestFrame;
import de.eq3.cbcs.protocol.hmip.networkmanagement.ListenerMode;
import de.eq3.cbcs.server.core.devicemanagement.ShareableHMIPAccessPoint;
import de.eq3.cbcs.server.core.framehandling.HMIPNetworkManagementHandler;
import de.eq3.cbcs.server.core.framehandling.HMIPRouteManagementHandler;
import de.eq3.cbcs.server.core.vertx.dto.InclusionKeyServerResponseDTO;
import de.eq3.cbcs.server.core.vertx.dto.IncomingFrameDTO;
import de.eq3.cbcs.server.core.vertx.dto.StartWorkerDTO;
import de.eq3.cbcs.server.core.vertx.dto.otau.notification.OTAUGenericDeviceFrameDTO;
import de.eq3.cbcs.server.core.vertx.dto.otau.notification.OTAUNotificationType;
import de.eq3.cbcs.server.core.vertx.dto.persistence.PersistenceCommandType;
import de.eq3.cbcs.server.core.vertx.dto.persistence.PersistenceDeviceChannelCommandDTO;
import de.eq3.cbcs.server.core.vertx.handler.SendPendingConfigurationResponseHandler;
import de.eq3.cbcs.util.EQ3LoggerFactory;
import de.eq3.cbcs.util.IEQ3Logger;
import de.eq3.cbcs.util.core.ByteArrayUtils;
import de.eq3.cbcs.vertx.contract.WaitForCondition;
import de.eq3.cbcs.vertx.eventbus.dto.notification.AccessPointNotificationDTO;
import de.eq3.cbcs.vertx.eventbus.dto.notification.BackendNotificationType;
import de.eq3.cbcs.vertx.eventbus.dto.notification.CentralDeviceCommandNotificationDTO;
import de.eq3.cbcs.vertx.eventbus.dto.notification.CentralDeviceCommandType;
import de.eq3.cbcs.vertx.eventbus.dto.notification.DeviceChannelValuesNotificationDTO;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

import org.vertx.java.core.Handler;
import org.vertx.java.core.eventbus.Message;
import org.vertx.java.core.json.JsonObject;
import org.vertx.java.core.shareddata.ConcurrentSharedMap;
import org.vertx.java.platform.Verticle;

/**
 * Takes the frames the access points receive ("rf.in.hmip"), parses them and hands each to the
 * part of the server that waits for it, and the key server's answers to inclusions
 * ("keyserver.in.hmip"). Any frame of a known device counts as a sign of life for
 * the reachability watchdog.
 */
@WaitForCondition("persistent.data.loaded")
public class FrameDispatcher extends Verticle implements Handler<Message<JsonObject>> {

    private static final IEQ3Logger logger = EQ3LoggerFactory.getLogger(FrameDispatcher.class);

    @Override
    public void start() {
        vertx.eventBus().registerHandler("rf.in.hmip", this);
        // Key server answers have their own anonymous handler, which only decodes the body and
        // passes it to the network management handler.
        vertx.eventBus().registerHandler("keyserver.in.hmip", new Handler<Message<JsonObject>>() {
            @Override
            public void handle(Message<JsonObject> message) {
                InclusionKeyServerResponseDTO response = new InclusionKeyServerResponseDTO();
                response.init(message.body());
                HMIPNetworkManagementHandler.handleKeyServerResponse(response, vertx);
            }
        });
    }

    @Override
    public void handle(Message<JsonObject> message) {
        IncomingFrameDTO incoming = new IncomingFrameDTO();
        incoming.init(message.body());
        ConcurrentSharedMap<String, ShareableHMIPAccessPoint> accessPoints = vertx.sharedData().getMap("devicemanagement.hmip.accesspoints");
        ShareableHMIPAccessPoint accessPoint = accessPoints.get(incoming.getAccessPointId());
        IHomeMaticIPFrame frame;
        try {
            // The frame is parsed before the access point is checked; unparseable data is logged
            // at debug level and dropped.
            frame = HomeMaticIPFrameFactory.parseFrameData(incoming.getFrameData());
        } catch (Exception e) {
            logger.debug("Frame cannot be parsed: {}", e.getMessage());
            return;
        }
        // Frames from an access point missing from the shared map are dropped without any
        // notification.
        if (accessPoint == null) {
            return;
        }
        // The source device is looked up by the hex form of the frame's IP source, and only among
        // this access point's devices.
        HMIPDevice device = accessPoint.getDeviceMap().get(ByteArrayUtils.getHexString(frame.getHeader().getIpSource()));
        if (device != null) {
            // This runs before the type switch, so every frame type from a known device counts as
            // a sign of life, including types the switch ignores.
            signOfLife(accessPoint, device, incoming.getTimeStamp());
        }
        switch (frame.getFrameType()) {
        case HMIP_APP_ACK:
            HomeMaticIPFrame acknowledgement = (HomeMaticIPFrame) frame;
            // The acknowledgement counts as success only when its payload is non-empty and its
            // first byte is 0. For example, {0x00} is an ACK, while {0x01} or an empty payload is
            // a NAK.
            answersCurrentTask(accessPoint, frame, acknowledgement.getPayload().length > 0 && acknowledgement.getPayload()[0] == 0);
            break;
        case HMIP_APP_OTAU:
            if (device != null && ((OTAUFrame) frame).getAnswer() != null) {
                // The caller ID is read first because answersCurrentTask may finish the
                // transaction, after which the current caller would no longer be this one.
                String callerID = transactionCallerID(accessPoint, frame);
                // The notification names the transaction's caller only when the frame answered the
                // current task; otherwise it names "event". An update answer is always passed in
                // as successful.
                vertx.eventBus().publish("firmware.update.notification", new OTAUGenericDeviceFrameDTO(
                        OTAUNotificationType.FIRMWARE_UPDATE_NOTIFICATION_FRAME_RECEIVED, accessPoint.getID(), device.getID(),
                        answersCurrentTask(accessPoint, frame, true) ? callerID : "event", -1, incoming.getFrameData()).toJson());
            }
            break;
        case HMIP_APP_STATUS:
            status(accessPoint, device, (HomeMaticIPFrame) frame, incoming.getTimeStamp());
            break;
        case HMIP_APP_CYCLIC_INFO:
            wokeUp(accessPoint, device);
            break;
        case HMIP_NM_DEVICE_INCLUSION_REQUEST:
            // Inclusion requests are forwarded even when the source device is unknown, since the
            // requesting device is usually not yet registered.
            HMIPNetworkManagementHandler.handleDeviceInclusionRequest((DeviceInclusionRequestFrame) frame, vertx, accessPoint);
            break;
        case HMIP_APP_CENTRAL_COMMAND:
            centralCommand(accessPoint, device, (HomeMaticIPFrame) frame);
            break;
        case HMIP_RM_ROUTING_TABLE_RESPONSE:
            HMIPRouteManagementHandler.handleRoutingTable((HomeMaticIPFrame) frame, vertx, accessPoint);
            break;
        default:
            break;
        }
    }

    /**
     * A key press of a device: payload channel index and command code.
     */
    private void centralCommand(ShareableHMIPAccessPoint accessPoint, HMIPDevice device, HomeMaticIPFrame frame) {
        // The second payload byte is the command code; an unknown code or an unknown device
        // publishes nothing.
        CentralDeviceCommandType type = CentralDeviceCommandType.getByValue(frame.getPayload()[1]);
        if (device == null || type == null) {
            return;
        }
        // The first payload byte is the channel index; the value map is left empty and the command
        // type is set separately.
        CentralDeviceCommandNotificationDTO notification = new CentralDeviceCommandNotificationDTO(accessPoint.getID(), device.getID(),
                frame.getPayload()[0], new HashMap<String, Object>());
        notification.setCentralDeviceCommandType(type);
        vertx.eventBus().publish("backend.notification.hmip", notification.toJson());
    }

    /**
     * Sets the last cyclic-info timestamp; a device marked UNREACH is reachable again.
     */
    private void signOfLife(ShareableHMIPAccessPoint accessPoint, HMIPDevice device, long timestamp) {
        // The timestamp comes from whatever frame arrived, not only from cyclic info frames.
        device.setLastCyclicInfoTelegramTimestamp(timestamp);
        IParameterValue unreach = device.getChannel(0).getParameterValue("UNREACH");
        // Boolean.TRUE.equals also covers a parameter whose value is null. A notification is
        // published only on the change from true to false, so frames from a device that is already
        // reachable publish nothing.
        if (unreach != null && Boolean.TRUE.equals(unreach.getValue())) {
            device.getChannel(0).setParameterValue("UNREACH", timestamp, false);
            vertx.eventBus().publish("backend.notification.hmip", new DeviceChannelValuesNotificationDTO(accessPoint.getID(), device.getID(), 0,
                    "event", -1, BackendNotificationType.RECEIVED_STATUS_DATA, Collections.<String, Object>singletonMap("UNREACH", false)).toJson());
        }
    }

    private static String transactionCallerID(ShareableHMIPAccessPoint accessPoint, IHomeMaticIPFrame frame) {
        String callerID = accessPoint.getTransactionManager().getCurrentTransactionCallerID();
        // Without a current transaction, the caller falls back to "event", the same caller used
        // for spontaneous notifications.
        return callerID == null ? "event" : callerID;
    }

    /**
     * A device's answer (an acknowledgement, ACK or NAK, or an update answer) completes the frame
     * the current task sent it, unless that frame goes out on the update interval; if the
     * coprocessor has not yet reported the frame sent, the response listener completes it then.
     *
     * @return whether the frame answers the current task
     */
    private boolean answersCurrentTask(ShareableHMIPAccessPoint accessPoint, IHomeMaticIPFrame frame, boolean successful) {
        TransactionManager transactionManager = accessPoint.getTransactionManager();
        Object task = transactionManager.getCurrentTask();
        // The frame answers the task only if the task is a plain SendFrameCommand (not one sent on
        // the update interval) and the task frame's destination bytes equal this frame's IP
        // source.
        if (!(task instanceof SendFrameCommand) || task instanceof SendFrameOnOtauIntervalCommand
                || !Arrays.equals(((SendFrameCommand) task).getFrame().getHeader().getDestination(), frame.getHeader().getIpSource())) {
            return false;
        }
        SendFrameCommand command = (SendFrameCommand) task;
        // The device's answer is recorded even before the coprocessor has confirmed sending, so
        // the later confirmation can complete the task with it.
        command.setApplicationResponse(successful);
        // Without the coprocessor's confirmation, the timer and transaction are left alone and the
        // frame still counts as an answer.
        if (!command.isCoproSendSuccessfull()) {
            return true;
        }
        // The task's timeout timer is cancelled before the transaction is finished.
        vertx.cancelTimer(transactionManager.getTimerID());
        if (transactionManager.taskFinishedSuccessfully()) {
            // The caller ID has to be read before finishTransaction, which returns the request ID
            // used for the ACK or NAK notification.
            String callerID = transactionManager.getCurrentTransactionCallerID();
            int requestID = transactionManager.finishTransaction();
            vertx.eventBus().publish("backend.notification.hmip", new AccessPointNotificationDTO(accessPoint.getID(), callerID, requestID,
                    command.isApplicationResponseSuccessfull() ? BackendNotificationType.RESPONSE_ACK : BackendNotificationType.RESPONSE_NAK).toJson());
        }
        // Anything still queued is started by a point-to-point send to the outgoing radio address,
        // whether or not a notification was published.
        if (!transactionManager.isIdle()) {
            vertx.eventBus().send("rf.out.hmip", new StartWorkerDTO(accessPoint.getID()).toJson());
        }
        return true;
    }

    /**
     * A status value of a device's channel: payload the channel, then "KEY=VALUE"; the value is
     * read as boolean, whole or decimal number, else kept as text.
     */
    private void status(ShareableHMIPAccessPoint accessPoint, HMIPDevice device, HomeMaticIPFrame frame, long timestamp) {
        // The first payload byte is the channel; the rest is decoded as UTF-8 and split at the
        // first '=' only, so "A=b=c" gives key "A" and value "b=c". Text without '=' yields one
        // element and is ignored.
        String[] keyValue = new String(frame.getPayload(), 1, frame.getPayload().length - 1, StandardCharsets.UTF_8).split("=", 2);
        if (device == null || keyValue.length < 2) {
            return;
        }
        Object value = keyValue[1];
        // For example, "true" becomes a Boolean, "-12" an Integer, "3.5" or ".5" a Double, while
        // "TRUE" or "3." stay text. A digit string beyond the int range makes Integer.valueOf
        // throw NumberFormatException.
        if (keyValue[1].equals("true") || keyValue[1].equals("false")) {
            value = Boolean.valueOf(keyValue[1]);
        } else if (keyValue[1].matches("-?\\d+")) {
            value = Integer.valueOf(keyValue[1]);
        } else if (keyValue[1].matches("-?\\d*\\.\\d+")) {
            value = Double.valueOf(keyValue[1]);
        }
        // The channel byte is used as a signed index, and the value is stored with the frame's
        // timestamp.
        device.getChannel(frame.getPayload()[0]).setParameterValue(keyValue[0], timestamp, value);
        vertx.eventBus().publish("backend.notification.hmip", new DeviceChannelValuesNotificationDTO(accessPoint.getID(), device.getID(),
                frame.getPayload()[0], "event", -1, BackendNotificationType.RECEIVED_STATUS_DATA, Collections.singletonMap(keyValue[0], value)).toJson());
    }

    /**
     * A device that does not listen all the time is awake after its cyclic frame: what is pending
     * for its channels is sent now; with nothing pending, nothing is asked.
     */
    private void wokeUp(ShareableHMIPAccessPoint accessPoint, HMIPDevice device) {
        if (device == null || device.getListenerMode() == ListenerMode.PERMANENT_LISTENER) {
            return;
        }
        // One persistence load request is sent per pending channel. Each reply goes to a handler
        // given that channel, the device and the access point. An empty pending set sends nothing.
        for (int channel : device.getPendingConfigurationChannels()) {
            vertx.eventBus().send("persistence.hmip", new PersistenceDeviceChannelCommandDTO(
                    PersistenceCommandType.PERSISTENCE_COMMAND_LOAD_DEVICE_PENDING_CONFIGURATION, device.getID(), channel).toJson(),
                    new SendPendingConfigurationResponseHandler(vertx, channel, device, accessPoint));
        }
    }
}
