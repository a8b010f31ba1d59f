/*
 * Builds one access point holding one device in a fresh Vertx and registers it in the shared
 * access points map under the ID that the adapter responses carry. It captures both backend
 * notifications and messages on rf.out.hmip. Each test starts a one-task transaction through the
 * access point's TransactionManager and hands the listener a response with the current transaction
 * ID. It then checks what follows: a new run message, a notification, or a change in the
 * transaction manager's state.
 */
package de.eq3.cbcs.server.core.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import de.eq3.cbcs.devicedescription.DeviceType;
import de.eq3.cbcs.devicemanagement.IDevice;
import de.eq3.cbcs.devicemanagement.Transaction;
import de.eq3.cbcs.devicemanagement.TransactionManager;
import de.eq3.cbcs.devicemanagement.TransactionPriority;
import de.eq3.cbcs.hmipcommand.SendFrameCommand;
import de.eq3.cbcs.lib.hmiptrxcommadapter.HMIPTRXCommAdapterResponse;
import de.eq3.cbcs.lib.hmiptrxcommadapter.HMIPTRXResponseType;
import de.eq3.cbcs.protocol.hmip.HomeMaticIPFrame;
import de.eq3.cbcs.protocol.hmip.HomeMaticIPFrameHeader;
import de.eq3.cbcs.protocol.hmip.HomeMaticIPFrameType;
import de.eq3.cbcs.protocol.hmip.networkmanagement.ListenerMode;
import de.eq3.cbcs.server.core.devicemanagement.ShareableHMIPAccessPoint;
import de.eq3.cbcs.server.core.devicemanagement.ShareableHMIPDevice;
import de.eq3.cbcs.vertx.eventbus.dto.notification.BackendNotificationType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.vertx.java.core.Vertx;
import org.vertx.java.core.VertxFactory;
import org.vertx.java.core.eventbus.Message;
import org.vertx.java.core.json.JsonObject;

/**
 * The adapter's answers to the current task, as the response listener turns them into retries,
 * notifications and worker runs.
 */
public class HMIPAdapterResponseListenerTest {

    private Vertx vertx;
    private ShareableHMIPAccessPoint accessPoint;
    private ShareableHMIPDevice device;
    private HMIPAdapterResponseListener listener;
    /**
     * Event bus handlers add to these blocking queues and the test thread polls them with
     * timeouts.
     */
    private final BlockingQueue<JsonObject> notifications = new LinkedBlockingQueue<>();
    private final BlockingQueue<JsonObject> workerRuns = new LinkedBlockingQueue<>();

    @Before
    public void setUp() {
        vertx = VertxFactory.newVertx();
        accessPoint = new ShareableHMIPAccessPoint("AP1");
        device = new ShareableHMIPDevice("DEV1", "00A001", new DeviceType("SWITCH", 1, 1, true, 0), 1, ListenerMode.PERMANENT_LISTENER);
        accessPoint.addDevice(device);
        vertx.sharedData().getMap("devicemanagement.hmip.accesspoints").put("AP1", accessPoint);
        vertx.eventBus().registerHandler("backend.notification.hmip", (Message<JsonObject> message) -> notifications.add(message.body()));
        vertx.eventBus().registerHandler("rf.out.hmip", (Message<JsonObject> message) -> workerRuns.add(message.body()));
        listener = new HMIPAdapterResponseListener(vertx);
    }

    private Object start(Object task) {
        List<Object> tasks = new ArrayList<>(Collections.singletonList(task));
        // Request ID 9 is the number that the STACK_BUSY and TIMEOUT notifications must echo.
        accessPoint.getTransactionManager().addTransaction(new Transaction(tasks, TransactionPriority.AS_SOON_AS_POSSIBLE, "caller", 9,
                Collections.<IDevice>singletonList(device)));
        // Returns the task that becomes current, which the tests compare with the task they
        // started.
        return accessPoint.getTransactionManager().startNextTask();
    }

    private void answer(HMIPTRXResponseType type) {
        // Each answer carries the ID of the transaction that is running at that moment, so it
        // always refers to the transaction just started; the last argument is null.
        listener.responseReceived(new HMIPTRXCommAdapterResponse("AP1", accessPoint.getTransactionManager().getCurrentTransactionID(), type, null));
    }

    private JsonObject notification(BackendNotificationType type) throws InterruptedException {
        JsonObject notification;
        // Each poll waits up to 5 s, notifications of other types are dropped, and a poll that
        // times out ends in an AssertionError.
        while ((notification = notifications.poll(5, TimeUnit.SECONDS)) != null) {
            if (notification.getInteger("notification.type") == type.getValue()) {
                return notification;
            }
        }
        throw new AssertionError("no " + type);
    }

    @Test
    public void busyIsRetriedUntilTheLimitThenStackBusy() throws Exception {
        start("task");
        // Each of the first MAX_RETRIES BUSY answers must send a run message for AP1 on
        // rf.out.hmip and leave the same task to be started again; the BUSY after those, for
        // example the fourth when MAX_RETRIES is 3, ends the transaction.
        for (int i = 0; i < TransactionManager.MAX_RETRIES; i++) {
            answer(HMIPTRXResponseType.BUSY);
            assertEquals("AP1", workerRuns.poll(5, TimeUnit.SECONDS).getString("accesspoint.id"));
            // Starting the task again here plays the worker's part, so the next BUSY arrives while
            // a task is running.
            assertEquals("task", accessPoint.getTransactionManager().startNextTask());
        }
        answer(HMIPTRXResponseType.BUSY);
        // STACK_BUSY must carry request 9, and afterwards the manager must be idle.
        assertEquals(9, (int) notification(BackendNotificationType.STACK_BUSY).getInteger("request.id"));
        assertTrue(accessPoint.getTransactionManager().isIdle());
    }

    @Test
    public void noReplyMarksTheDeviceUnreachAndTimeoutEndsTheTransaction() throws Exception {
        start("task");
        // NO_REPLY must send a status notification with UNREACH true, then UNREACH, and set
        // UNREACH on the device's channel 0.
        answer(HMIPTRXResponseType.NO_REPLY);
        assertEquals(Boolean.TRUE, notification(BackendNotificationType.RECEIVED_STATUS_DATA).getObject("device.parameters.values").getBoolean("UNREACH"));
        assertEquals("DEV1", notification(BackendNotificationType.UNREACH).getString("device.id"));
        assertEquals(Boolean.TRUE, device.getChannel(0).getParameterValue("UNREACH").getValue());

        // A second transaction is started; TIMEOUT must report request 9 and leave no current
        // transaction.
        start("task");
        answer(HMIPTRXResponseType.TIMEOUT);
        assertEquals(9, (int) notification(BackendNotificationType.TIMEOUT).getInteger("request.id"));
        assertNull(accessPoint.getTransactionManager().getCurrentTransaction());
    }

    @Test
    public void aRoutedFrameWaitsForTheDevicesAnswer() throws Exception {
        SendFrameCommand command = new SendFrameCommand(new HomeMaticIPFrame(HomeMaticIPFrameType.HMIP_APP_ACK,
                new HomeMaticIPFrameHeader(new byte[3], new byte[] {0, (byte) 0xA0, 1}, new byte[3]), new byte[0]), true, ListenerMode.PERMANENT_LISTENER);
        start(command);
        // A 60 s timer with an empty handler plays the part of the task's own timer, and its ID is
        // stored so the test can see whether it gets replaced.
        long commandTimer = vertx.setTimer(60000, timerID -> { });
        accessPoint.getTransactionManager().setTimerID(commandTimer);
        // A ROUTED answer must mark the command as sent, keep it as the current task, set a
        // different timer ID and send no notification within 200 ms.
        answer(HMIPTRXResponseType.ROUTED);
        assertTrue(command.isCoproSendSuccessfull());
        assertSame(command, accessPoint.getTransactionManager().getCurrentTask());
        assertNotEquals("a routing resend timer replaces the task's timer", commandTimer, accessPoint.getTransactionManager().getTimerID());
        assertNull(notifications.poll(200, TimeUnit.MILLISECONDS));
        // The new timer is cancelled so that it cannot fire after the test.
        vertx.cancelTimer(accessPoint.getTransactionManager().getTimerID());
    }
}
