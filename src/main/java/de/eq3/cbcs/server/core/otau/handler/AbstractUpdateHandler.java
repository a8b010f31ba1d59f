/*
 * Base of the firmware update handlers for a group of devices of one type on one access point.
 * start reports PERFORMING_UPDATE and enters performNextStep, which maps each HandlerState to one
 * of the subclass's send methods. The subclass drives the next steps from its handling of device
 * frames, which frameReceived routes, and of backend notifications. Frames are queued as
 * single-task transactions under the handler ID, either to one device or to all devices on the
 * OTAU interval. Both DONE and abort report per device and then call the finished listener.
 */
package de.eq3.cbcs.server.core.otau.handler;

import de.eq3.cbcs.devicedescription.DeviceType;
import de.eq3.cbcs.devicemanagement.DeviceUpdateState;
import de.eq3.cbcs.devicemanagement.HMIPDevice;
import de.eq3.cbcs.devicemanagement.IDevice;
import de.eq3.cbcs.devicemanagement.Transaction;
import de.eq3.cbcs.devicemanagement.TransactionPriority;
import de.eq3.cbcs.hmipcommand.SendFrameCommand;
import de.eq3.cbcs.hmipcommand.SendFrameOnOtauIntervalCommand;
import de.eq3.cbcs.protocol.hmip.HomeMaticIPFrameHeader;
import de.eq3.cbcs.protocol.hmip.application.otau.OTAUFrame;
import de.eq3.cbcs.protocol.hmip.application.otau.OTAUFrame.OTAUFrameType;
import de.eq3.cbcs.server.core.devicemanagement.ShareableHMIPAccessPoint;
import de.eq3.cbcs.server.core.otau.util.FirmwareImage;
import de.eq3.cbcs.server.core.vertx.dto.StartWorkerDTO;
import de.eq3.cbcs.server.core.vertx.dto.otau.response.OTAUDeviceIDHandlerResponseDTO;
import de.eq3.cbcs.server.core.vertx.dto.otau.response.OTAUHandlerResponseCode;
import de.eq3.cbcs.server.core.vertx.dto.persistence.PersistenceCommandType;
import de.eq3.cbcs.server.core.vertx.dto.persistence.PersistenceDeviceCommandDTO;
import de.eq3.cbcs.util.core.ByteArrayUtils;
import de.eq3.cbcs.vertx.eventbus.dto.notification.BackendNotificationType;
import de.eq3.cbcs.vertx.eventbus.dto.notification.BaseNotificationDTO;
import de.eq3.cbcs.vertx.eventbus.dto.notification.DeviceUpdateStateNotificationDTO;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.vertx.java.core.Vertx;
import org.vertx.java.core.json.JsonObject;

/**
 * Updates the firmware of devices: a state machine that the subclass moves on by the devices'
 * answers, with the update frames sent as transactions of the access point, the errors counted
 * per device, and each start, end and abort reported on "firmware.update.handler.response" and
 * as DEVICE_UPDATE_STATE_CHANGED.
 */
public abstract class AbstractUpdateHandler {

    /** An update ends after this many errors of a device. */
    protected static final int MAX_ERRORS = 10;

    protected final Vertx vertx;
    protected final ShareableHMIPAccessPoint accessPoint;
    protected final FirmwareImage firmwareImage;
    protected final DeviceType deviceType;
    protected final Byte updateId;
    /**
     * createAndStartOtauIntervalTransaction takes the listener mode of the first device, so this
     * collection must not be empty when it runs.
     */
    protected final Collection<HMIPDevice> devices;
    /**
     * createFrame puts this image offset into every frame it builds, and subclasses move it
     * forward.
     */
    protected int currentAddress;
    /** How far the devices may fall behind and be sent the missed frames again. */
    protected int tolerableRepeatBytes;

    /**
     * Starts at INIT. Here only the DONE and UNKNOWN steps and abort change it.
     */
    private HandlerState handlerState = HandlerState.INIT;
    /**
     * Counts per device ID. A device with no entry counts as 0, and nothing here resets the
     * counts.
     */
    private final Map<String, Integer> errorCounters = new HashMap<>();
    /**
     * Set by start. The DONE step and abort call it, so start must come before either of them.
     */
    private Runnable finishedListener;

    public AbstractUpdateHandler(Vertx vertx, ShareableHMIPAccessPoint accessPoint, FirmwareImage firmwareImage, DeviceType deviceType, Byte updateId,
            Collection<HMIPDevice> devices) {
        this.vertx = vertx;
        this.accessPoint = accessPoint;
        this.firmwareImage = firmwareImage;
        this.deviceType = deviceType;
        this.updateId = updateId;
        this.devices = devices;
        // With the chunk size of 64, this lets a device lag by 256 bytes.
        this.tolerableRepeatBytes = 4 * firmwareImage.getChunkSize();
    }

    protected abstract void processEventResponse(HMIPDevice device, OTAUFrame frame);

    protected abstract void processTransactionResponse(HMIPDevice device, OTAUFrame frame);

    protected abstract OTAUFrame createDataFrame(HMIPDevice device);

    protected abstract void processBackendNotificationHandlerImplementation(BaseNotificationDTO baseNotification, JsonObject rawNotification);

    protected abstract void sendEnd(boolean force);

    protected abstract void sendContinue(boolean force);

    protected abstract void sendInit(boolean force);

    protected abstract void sendData(boolean start);

    protected abstract void resolveUnknown();

    /**
     * Starts the update; the listener is told when it is done or aborted.
     */
    public void start(Runnable finishedListener) {
        this.finishedListener = finishedListener;
        // The devices are reported as updating before the first frame is queued.
        report(DeviceUpdateState.PERFORMING_UPDATE, OTAUHandlerResponseCode.STARTED);
        performNextStep(HandlerState.INIT);
    }

    /**
     * An update frame of a device: the answer to this handler's transaction, or an event.
     */
    public void frameReceived(HMIPDevice device, OTAUFrame frame, boolean transactionResponse) {
        if (transactionResponse) {
            processTransactionResponse(device, frame);
        } else {
            processEventResponse(device, frame);
        }
    }

    public void backendNotification(JsonObject notification) {
        // The raw notification is parsed into the base DTO, and the subclass gets both the parsed
        // fields and the raw JSON.
        BaseNotificationDTO baseNotification = new BaseNotificationDTO();
        baseNotification.init(notification);
        processBackendNotificationHandlerImplementation(baseNotification, notification);
    }

    public String getHandlerID() {
        // The ID "otau.<access point ID>.<updateId>" is also the caller ID of every transaction
        // queued here and the ID in each handler response.
        return "otau." + accessPoint.getID() + "." + updateId;
    }

    protected void performNextStep(HandlerState state) {
        // Pairs of states share one send method. Only SEND passes true to sendData, which starts a
        // run of data frames. Apart from DONE and UNKNOWN, the switch leaves the state unchanged
        // and lets the send methods set it.
        switch (state) {
        case INIT:
        case INITIALISING:
            sendInit(false);
            break;
        case SEND:
            sendData(true);
            break;
        case SENDING:
        case SENDING_QUEUED:
            sendData(false);
            break;
        case CONTINUE:
        case CONTINUING:
            sendContinue(false);
            break;
        case END:
        case ENDING:
            sendEnd(false);
            break;
        case DONE:
            // The state is set first. Each device then gets the new version and is saved, and the
            // UP_TO_DATE report comes before the listener runs.
            setHandlerState(HandlerState.DONE);
            for (HMIPDevice device : devices) {
                device.setFirmwareVersion(firmwareImage.getVersion());
                vertx.eventBus().send("persistence.hmip", new PersistenceDeviceCommandDTO(PersistenceCommandType.PERSISTENCE_COMMAND_SAVE_DEVICE,
                        device.getID()).toJson());
            }
            report(DeviceUpdateState.UP_TO_DATE, OTAUHandlerResponseCode.DONE);
            finishedListener.run();
            break;
        case UNKNOWN:
            setHandlerState(HandlerState.UNKNOWN);
            resolveUnknown();
            break;
        }
    }

    protected HandlerState getHandlerState() {
        return handlerState;
    }

    protected void setHandlerState(HandlerState handlerState) {
        this.handlerState = handlerState;
    }

    protected void incrementInternalErrorCounter(String deviceID) {
        // A device's first error gives a count of 1. MAX_ERRORS sets where an update ends.
        errorCounters.put(deviceID, getInternalErrorCounter(deviceID) + 1);
    }

    protected int getInternalErrorCounter(String deviceID) {
        Integer count = errorCounters.get(deviceID);
        return count == null ? 0 : count;
    }

    /**
     * Ends the update; the devices keep their firmware and stay ready for an update.
     */
    protected void abort() {
        // Abort also uses DONE, so the state alone does not tell a finished update from an aborted
        // one.
        setHandlerState(HandlerState.DONE);
        report(DeviceUpdateState.READY_FOR_UPDATE, OTAUHandlerResponseCode.ABORTED);
        finishedListener.run();
    }

    private void report(DeviceUpdateState updateState, OTAUHandlerResponseCode code) {
        // Each device gets one DEVICE_UPDATE_STATE_CHANGED and one handler response. An empty
        // device collection publishes nothing.
        for (HMIPDevice device : devices) {
            device.setUpdateState(updateState);
            vertx.eventBus().publish("backend.notification.hmip", new DeviceUpdateStateNotificationDTO(accessPoint.getID(), device.getID(), "event", -1,
                    BackendNotificationType.DEVICE_UPDATE_STATE_CHANGED, updateState.name()).toJson());
            vertx.eventBus().publish("firmware.update.handler.response", new OTAUDeviceIDHandlerResponseDTO(getHandlerID(), code, device.getID()).toJson());
        }
    }

    /**
     * The init frame carries the version the device is updated to.
     */
    protected OTAUFrame createInitFrame(HMIPDevice device) {
        // Version 1.2.3 is 0x010203, which is formatted as "00010203" and turned into the frame
        // data.
        return createFrame(device, OTAUFrameType.UPDATE_INIT, ByteArrayUtils.getBytes(String.format("%08X", firmwareImage.getVersion())));
    }

    protected OTAUFrame createContinueFrame(HMIPDevice device) {
        return createFrame(device, OTAUFrameType.UPDATE_CONTINUE, new byte[0]);
    }

    protected OTAUFrame createEndFrame(HMIPDevice device) {
        return createFrame(device, OTAUFrameType.UPDATE_END, new byte[0]);
    }

    private OTAUFrame createFrame(HMIPDevice device, OTAUFrameType type, byte[] data) {
        // The header zeroes its first and last three-byte fields and puts the device address
        // between them. The frame also takes the access point's current application sequence
        // number, the update ID and currentAddress.
        return new OTAUFrame(new HomeMaticIPFrameHeader(new byte[3], ByteArrayUtils.getBytes(device.getAddress()), new byte[3]), type,
                accessPoint.getApplicationSequenceNumber(), updateId, currentAddress, data);
    }

    /**
     * Sends the frame as a transaction; the device's answer comes back as transaction response.
     */
    protected void createAndStartTransaction(OTAUFrame frame, HMIPDevice device) {
        // The transaction names only this device.
        queue(new SendFrameCommand(frame, true, device.getListenerMode()), Collections.<IDevice>singletonList(device));
    }

    /**
     * Sends a data frame on the access point's update interval; the devices' answers come back as
     * events. A frame that starts a run of data frames is sent no differently.
     */
    protected void createAndStartOtauIntervalTransaction(OTAUFrame frame, boolean start) {
        // All devices are sent the frame with the first device's listener mode. An empty
        // collection makes next() throw NoSuchElementException, and the start flag is not used.
        queue(new SendFrameOnOtauIntervalCommand(frame, devices.iterator().next().getListenerMode()), new ArrayList<IDevice>(devices));
    }

    private void queue(Object task, List<IDevice> transactionDevices) {
        List<Object> tasks = new ArrayList<>(Collections.singletonList(task));
        // The worker on rf.out.hmip starts only when addTransaction returns true.
        if (accessPoint.getTransactionManager().addTransaction(new Transaction(tasks, TransactionPriority.AS_SOON_AS_POSSIBLE, getHandlerID(), -1,
                transactionDevices))) {
            vertx.eventBus().send("rf.out.hmip", new StartWorkerDTO(accessPoint.getID()).toJson());
        }
    }
}
