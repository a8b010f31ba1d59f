/*
 * Timer callback for one access point's transaction manager. It acts only when the firing timer is
 * the manager's current timer. It then retries the current task, or, when retryTask returns false,
 * finishes the transaction and publishes UNREACH with its caller and request id. In either case,
 * it restarts the RF output worker while transactions remain.
 */
package de.eq3.cbcs.server.core.vertx.handler;

import de.eq3.cbcs.devicemanagement.IDevice;
import de.eq3.cbcs.devicemanagement.TransactionManager;
import de.eq3.cbcs.server.core.devicemanagement.ShareableHMIPAccessPoint;
import de.eq3.cbcs.server.core.vertx.dto.StartWorkerDTO;
import de.eq3.cbcs.vertx.eventbus.dto.notification.BackendNotificationType;
import de.eq3.cbcs.vertx.eventbus.dto.notification.DeviceNotificationDTO;

import java.util.List;

import org.vertx.java.core.Handler;
import org.vertx.java.core.Vertx;

/**
 * Fires when the answer to a routed frame did not come: the task is sent again while retries
 * are left, else the transaction ends with UNREACH for its device.
 */
public class RoutingResendTimeoutHandler implements Handler<Long> {

    private final ShareableHMIPAccessPoint accessPoint;
    private final Vertx vertx;

    public RoutingResendTimeoutHandler(ShareableHMIPAccessPoint accessPoint, Vertx vertx) {
        this.accessPoint = accessPoint;
        this.vertx = vertx;
    }

    @Override
    public void handle(Long timerID) {
        TransactionManager transactionManager = accessPoint.getTransactionManager();
        // A timer whose id no longer matches the manager's is ignored, so an earlier timer cannot
        // retry or end a later task.
        if (transactionManager.getTimerID() != timerID) {
            return;
        }
        if (!transactionManager.retryTask(transactionManager.getCurrentTransactionID())) {
            List<IDevice> devices = transactionManager.getCurrentTransaction().getDevices();
            // The device id is filled only when the transaction names exactly one device; with a
            // null list, none or several, it is null.
            String deviceID = devices != null && devices.size() == 1 ? devices.get(0).getID() : null;
            // Devices and caller id are read while the transaction is still current;
            // finishTransaction then yields its request id.
            String callerID = transactionManager.getCurrentTransactionCallerID();
            int requestID = transactionManager.finishTransaction();
            vertx.eventBus().publish("backend.notification.hmip",
                    new DeviceNotificationDTO(accessPoint.getID(), deviceID, callerID, requestID, BackendNotificationType.UNREACH).toJson());
        }
        // Runs after both branches, so a retried task or the next queued transaction gets the
        // worker on "rf.out.hmip" to send it.
        if (!transactionManager.isIdle()) {
            vertx.eventBus().send("rf.out.hmip", new StartWorkerDTO(accessPoint.getID()).toJson());
        }
    }
}
