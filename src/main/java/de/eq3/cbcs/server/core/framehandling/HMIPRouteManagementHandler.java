/*
 * Pairs routing table frames with the request that asked for them. startWaitingForRoutingTable
 * records caller ID and request ID under "accessPointID:destination". handleRoutingTable takes
 * that entry out by the frame's source, parses the payload and ends the access point's running
 * transaction. It then publishes the table to the recorded caller, and restarts the worker if the
 * transaction manager is not idle.
 */
package de.eq3.cbcs.server.core.framehandling;

import de.eq3.cbcs.devicemanagement.IDevice;
import de.eq3.cbcs.devicemanagement.TransactionManager;
import de.eq3.cbcs.protocol.hmip.HomeMaticIPFrame;
import de.eq3.cbcs.server.core.devicemanagement.ShareableHMIPAccessPoint;
import de.eq3.cbcs.server.core.vertx.dto.StartWorkerDTO;
import de.eq3.cbcs.util.core.ByteArrayUtils;
import de.eq3.cbcs.vertx.eventbus.dto.notification.BackendNotificationType;
import de.eq3.cbcs.vertx.eventbus.dto.notification.DeviceValuesNotificationDTO;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.vertx.java.core.Vertx;

/**
 * The routing tables of devices: after the request is sent, the transaction waits for the
 * device's table, which is published as RESPONSE_ROUTING_TABLE.
 */
public class HMIPRouteManagementHandler {

    /**
     * Each value is a pair {callerID, requestID}. A second wait for the same device replaces the
     * first one.
     */
    private static final Map<String, Object[]> waiting = new ConcurrentHashMap<>();

    public static void startWaitingForRoutingTable(ShareableHMIPAccessPoint accessPoint, String destination, String callerID, int requestID) {
        waiting.put(accessPoint.getID() + ":" + destination, new Object[] {callerID, requestID});
    }

    /**
     * A routing table frame: 3-byte addresses of the neighbours, each followed by its signal
     * strength byte.
     */
    public static void handleRoutingTable(HomeMaticIPFrame frame, Vertx vertx, ShareableHMIPAccessPoint accessPoint) {
        String source = ByteArrayUtils.getHexString(frame.getHeader().getSource());
        // The removal makes each wait answerable once. A table nobody waits for, or one from a
        // device the access point does not hold, is dropped without touching the transaction.
        Object[] caller = waiting.remove(accessPoint.getID() + ":" + source);
        IDevice device = accessPoint.getDevice(source);
        if (caller == null || device == null) {
            return;
        }
        Map<String, Object> table = new LinkedHashMap<>();
        byte[] payload = frame.getPayload();
        // Entries are read in four-byte steps, and only whole entries are read. A 9-byte payload
        // gives entries at offsets 0 and 4 and ignores the last byte. The byte cast keeps the
        // sign, so 0xB0 becomes -80.
        for (int i = 0; i + 3 < payload.length; i += 4) {
            table.put(ByteArrayUtils.getHexString(new byte[] {payload[i], payload[i + 1], payload[i + 2]}), (int) payload[i + 3]);
        }
        TransactionManager transactionManager = accessPoint.getTransactionManager();
        // The transaction's timer is cancelled before the transaction is finished, so it cannot
        // fire on it afterwards.
        vertx.cancelTimer(transactionManager.getTimerID());
        transactionManager.finishTransaction();
        vertx.eventBus().publish("backend.notification.hmip", new DeviceValuesNotificationDTO(accessPoint.getID(), device.getID(), (String) caller[0],
                (Integer) caller[1], BackendNotificationType.RESPONSE_ROUTING_TABLE, table).toJson());
        // The worker is restarted only when more transactions wait.
        if (!transactionManager.isIdle()) {
            vertx.eventBus().send("rf.out.hmip", new StartWorkerDTO(accessPoint.getID()).toJson());
        }
    }
}
