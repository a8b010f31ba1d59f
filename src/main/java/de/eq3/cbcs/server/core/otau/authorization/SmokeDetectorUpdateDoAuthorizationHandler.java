/*
 * Waits up to five minutes for a status report from one device that carries a smoke test result,
 * and sends a start-update OTAU command for that device to the firmware update subsystem if the
 * test passed. start() registers the handler on "backend.notification.hmip" and arms a timer that
 * unregisters it when it fires. handle() parses each message first as a base notification to check
 * its type, then as channel values. After a passed test, both the timer and the registration are
 * dropped, so later messages trigger no further command.
 */
package de.eq3.cbcs.server.core.otau.authorization;

import de.eq3.cbcs.devicedescription.channelspecification.stateparameter.SmokeDetectorTestResult;
import de.eq3.cbcs.devicemanagement.IDevice;
import de.eq3.cbcs.server.core.vertx.dto.otau.command.OTAUCommandType;
import de.eq3.cbcs.server.core.vertx.dto.otau.command.OTAUGenericDeviceCommandDTO;
import de.eq3.cbcs.vertx.eventbus.dto.notification.BackendNotificationType;
import de.eq3.cbcs.vertx.eventbus.dto.notification.BaseNotificationDTO;
import de.eq3.cbcs.vertx.eventbus.dto.notification.DeviceChannelValuesNotificationDTO;
import de.eq3.cbcs.vertx.eventbus.dto.notification.INotificationDTO;

import org.vertx.java.core.Handler;
import org.vertx.java.core.Vertx;
import org.vertx.java.core.eventbus.Message;
import org.vertx.java.core.json.JsonObject;

public class SmokeDetectorUpdateDoAuthorizationHandler implements Handler<Message<JsonObject>> {

    /**
     * 5 * 60 * 1000 = 300000 ms, which is five minutes. The product fits in int before it is
     * widened to long.
     */
    private static final long AUTHORIZATION_TIMEOUT = 5 * 60 * 1000;

    private final Vertx vertx;

    private final IDevice     device;

    /**
     * Stays 0 until start() arms the timer, and handle() uses it to cancel that timer.
     */
    private long timerId;

    public SmokeDetectorUpdateDoAuthorizationHandler(Vertx vertx, IDevice device) {
        this.vertx = vertx;
        this.device = device;
    }

    public void start() {
        // A timerId of 0 means no timer has been set. An earlier timer is cancelled so it cannot
        // unregister this handler early, and the earlier registration is removed so the handler
        // is registered once.
        if (timerId != 0) {
            vertx.cancelTimer(timerId);
            unregister();
        }
        vertx.eventBus().registerHandler("backend.notification.hmip", this);

        timerId = vertx.setTimer(AUTHORIZATION_TIMEOUT, new Handler<Long>() {

            @Override
            public void handle(Long id) {
                // On timeout the handler is only removed and no command is sent. timerId keeps the
                // id of the timer that has already fired.
                unregister();
            }
        });
    }

    protected void unregister() {
        vertx.eventBus().unregisterHandler("backend.notification.hmip", this);
    }

    @Override
    public void handle(Message<JsonObject> message) {
        // Only the notification type is read here. The full channel values DTO is built only for
        // RECEIVED_STATUS_DATA messages.
        INotificationDTO notificationDTO = new BaseNotificationDTO();
        notificationDTO.init(message.body());

        if (notificationDTO.getNotificationType() == BackendNotificationType.RECEIVED_STATUS_DATA) {
            DeviceChannelValuesNotificationDTO valuesNotification = new DeviceChannelValuesNotificationDTO();
            valuesNotification.init(message.body());

            // Messages about other devices, or without the test result parameter, are ignored, and
            // the handler stays registered until the timeout.
            if (valuesNotification.getDeviceId().equals(device.getID())
                    && valuesNotification.getDeviceParameterKeys().contains("SMOKE_DETECTOR_TEST_RESULT")) {
                OTAUGenericDeviceCommandDTO command;
                // Enum valueOf throws IllegalArgumentException if the parameter's string does not
                // exactly match a constant name.
                SmokeDetectorTestResult testResult = SmokeDetectorTestResult.valueOf(valuesNotification.getDeviceParameter("SMOKE_DETECTOR_TEST_RESULT").toString());
                /*
                 * auto update only if test was performed succesfully
                 */
                if (testResult == SmokeDetectorTestResult.SMOKE_TEST_OK) {
                    // The cast keeps only the low 32 bits of the millisecond clock, so this
                    // argument can be negative.
                    command = new OTAUGenericDeviceCommandDTO("OTAU_AUTHORIZATION", (int) System.currentTimeMillis(),
                            OTAUCommandType.FIRMWARE_UPDATE_COMMAND_START_UPDATE, device.getAccessPoint().getID(),
                            device.getID());
                    // Send delivers the command to a single handler at the address, unlike
                    // publish.
                    vertx.eventBus().send("firmware.update.subsystem.command", command.toJson());
                    /*
                     * cancel the timeout tracking timer and unregister this
                     * handler
                     */
                    vertx.cancelTimer(timerId);
                    unregister();
                }
            }
        }
    }
}
