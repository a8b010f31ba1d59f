/*
 * Runs on each tick of a periodic timer as an unreach watchdog for the devices of one access
 * point. While the access point is connected, each included device with a non-zero cyclic timeout
 * is checked against its last cyclic info telegram. A device that has sent none is checked against
 * the handler's creation time instead. A device found overdue gets UNREACH set to true on channel
 * 0, and two notifications go out on the backend.notification.hmip event-bus address. A device
 * whose UNREACH is already true is skipped, so each outage is announced once.
 */
package de.eq3.cbcs.server.core.devicemanagement;

import de.eq3.cbcs.devicemanagement.HMIPDevice;
import de.eq3.cbcs.devicemanagement.IParameterValue;
import de.eq3.cbcs.devicemanagement.InclusionState;
import de.eq3.cbcs.util.EQ3LoggerFactory;
import de.eq3.cbcs.util.IEQ3Logger;
import de.eq3.cbcs.vertx.eventbus.dto.notification.BackendNotificationType;
import de.eq3.cbcs.vertx.eventbus.dto.notification.DeviceChannelValuesNotificationDTO;
import de.eq3.cbcs.vertx.eventbus.dto.notification.DeviceNotificationDTO;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.vertx.java.core.Handler;
import org.vertx.java.core.Vertx;

public class CyclicListenerPeriodicTimerHandler implements Handler<Long>
{

    private final ShareableHMIPAccessPoint accessPoint;

    private final Vertx vertx;

    private static IEQ3Logger log = EQ3LoggerFactory.getLogger(CyclicListenerPeriodicTimerHandler.class);

    /**
     * Baseline for devices that have not yet sent a cyclic telegram. This gives each of them a
     * full timeout interval after the handler is created.
     */
    private final long startTimeStamp;

    public CyclicListenerPeriodicTimerHandler(Vertx vertx, final ShareableHMIPAccessPoint accessPoint) {
        this.accessPoint = accessPoint;
        this.vertx = vertx;
        this.startTimeStamp = System.currentTimeMillis();
    }

    @Override
    public void handle(Long timerID) {
        // A disconnected access point produces no unreach events, and no check is made on that
        // tick.
        if (accessPoint.isConnected() == false) {
            return;
        }

        Collection<HMIPDevice> devices = accessPoint.getDeviceMap().values();
        long now = System.currentTimeMillis();
        try {
            for (HMIPDevice device : devices) {
                // A timeout interval of 0 turns the check off for the device;
                // CyclicTimeoutUpdateCommand sets 0 when cyclic info messages are inactive.
                if (device.getInclusionState() == InclusionState.INCLUDED && device.getCyclicTimeoutInterval() != 0) {
                    /* timeout is <> 0. We need to do an unreach check */
                    boolean isUnreach = false;

                    // Times are in milliseconds. With a last telegram at 1,000,000 and an interval
                    // of 552,000, the device becomes unreachable once now passes 1,552,000.
                    if (device.isLastCyclicInfoTelegramTimestampSet() &&
                            now > device.getLastCyclicInfoTelegramTimestamp() + device.getCyclicTimeoutInterval()) {
                        /* case 1: lastCyclicInfoTSet - if (now - lastCyclicInfo) > timeout -> unreach */
                        isUnreach = true;
                    }

                    else if (device.isLastCyclicInfoTelegramTimestampSet() == false &&
                            now > startTimeStamp + device.getCyclicTimeoutInterval()) {
                        /* case 2: lastCyclicInfoNotSet: if (now - handler start) > timeout -> unreach */
                        isUnreach = true;
                    }

                    if (isUnreach == true) {

                        // UNREACH lives on channel 0, and this handler only ever sets it to true.
                        IParameterValue currentValue = device.getChannel(0).getParameterValue("UNREACH");
                        if (currentValue != null && Boolean.TRUE.equals(currentValue.getValue())) {
                            /*
                             * device threw unreach before already -> no further
                             * actions
                             */
                            continue;
                        }

                        if (log.isDebugEnabled()) {
                            log.debug("AP {}: Device {}: Set UNREACH", accessPoint.getID(), device.getID());
                        }

                        /* set UNREACH to true and generate events */
                        device.getChannel(0).setParameterValue("UNREACH", now, true);

                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("UNREACH", true);
                        final DeviceChannelValuesNotificationDTO notification =
                                new DeviceChannelValuesNotificationDTO(accessPoint.getID(), device.getID(), 0, "event",
                                        -1, BackendNotificationType.RECEIVED_STATUS_DATA, map);
                        // The first notification carries the changed channel 0 value
                        // (UNREACH=true) as received status data. The second, below, is the
                        // device-level UNREACH event.
                        vertx.eventBus().publish("backend.notification.hmip", notification.toJson());

                        DeviceNotificationDTO deviceNotification =
                                new DeviceNotificationDTO(accessPoint.getID(),
                                        device.getID(),
                                        "event",
                                        -1,
                                        BackendNotificationType.UNREACH);
                        vertx.eventBus().publish("backend.notification.hmip", deviceNotification.toJson());

                    }

                }

            }
        } catch (Exception e) {
            // Any exception ends this tick's scan. The remaining devices are checked on the next
            // tick.
            if (log.isTraceEnabled()) {
                log.trace("CyclicListenerPeriodicTimerHandler: Exception caught while handling cylic timeout.", e);
            }
        }
    }

}
