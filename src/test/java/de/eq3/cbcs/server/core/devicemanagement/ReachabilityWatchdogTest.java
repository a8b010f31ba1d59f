/*
 * Runs the cyclic-info watchdog without a server, using one device on one access point in a plain
 * Vertx instance. CyclicTimeoutUpdateCommand first derives the device's timeout interval from its
 * settings. Then the timer handler is called by hand, with the device's last telegram timestamp
 * set first inside and then outside a fixed interval, and the notifications it sends are read from
 * a queue.
 */
package de.eq3.cbcs.server.core.devicemanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import de.eq3.cbcs.devicedescription.DeviceType;
import de.eq3.cbcs.protocol.hmip.networkmanagement.ListenerMode;
import de.eq3.cbcs.vertx.eventbus.dto.notification.BackendNotificationType;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.vertx.java.core.Vertx;
import org.vertx.java.core.VertxFactory;
import org.vertx.java.core.eventbus.Message;
import org.vertx.java.core.json.JsonObject;

public class ReachabilityWatchdogTest {

    @Test
    public void theIntervalFollowsTheCyclicInfoSettingsAndAnOverdueDeviceIsReportedOnce() throws Exception {
        Vertx vertx = VertxFactory.newVertx();
        ShareableHMIPAccessPoint accessPoint = new ShareableHMIPAccessPoint("AP1");
        ShareableHMIPDevice device = new ShareableHMIPDevice("DEV1", "00A001", new DeviceType("SWITCH", 1, 1, true, 0), 1, ListenerMode.PERMANENT_LISTENER);
        accessPoint.addDevice(device);
        // CyclicTimeoutUpdateCommand is given only the ID "DEV1", and the device is placed under
        // that ID in this shared map.
        vertx.sharedData().getMap("devicemanagement.hmip.devices").put("DEV1", device);

        Map<String, Object> settings = new HashMap<>();
        settings.put("CYCLIC_INFO_MSG", 1);
        settings.put("CYCLIC_INFO_MSG_DIS", 1);
        settings.put("CYCLIC_INFO_MSG_DIS_UNCHANGED", 0);
        settings.put("CYCLIC_INFO_MSG_OVERDUE_THRESHOLD", 2);
        new CyclicTimeoutUpdateCommand(vertx, "DEV1", 0, settings).executeCommand();
        // With these four settings the interval must come out as 2 * 1 * 3 * 184000 = 1,104,000
        // ms.
        assertEquals(2 * 1 * 3 * 184000L, device.getCyclicTimeoutInterval());
        // Only CYCLIC_INFO_MSG changes, to 0, and the interval must drop to 0.
        settings.put("CYCLIC_INFO_MSG", 0);
        new CyclicTimeoutUpdateCommand(vertx, "DEV1", 0, settings).executeCommand();
        assertEquals("cyclic info off: no watchdog", 0, device.getCyclicTimeoutInterval());

        BlockingQueue<JsonObject> notifications = new LinkedBlockingQueue<>();
        vertx.eventBus().registerHandler("backend.notification.hmip", (Message<JsonObject> message) -> notifications.add(message.body()));
        accessPoint.setConnected(true);
        // The interval is set directly to 1000 ms, bypassing the command, so the timestamps below
        // put the device just inside and then just outside it.
        device.setCyclicTimeoutInterval(1000);
        // 500 ms ago is inside the 1000 ms interval, so nothing is expected within 200 ms.
        device.setLastCyclicInfoTelegramTimestamp(System.currentTimeMillis() - 500);
        CyclicListenerPeriodicTimerHandler watchdog = new CyclicListenerPeriodicTimerHandler(vertx, accessPoint);
        watchdog.handle(1L);
        assertNull("not yet overdue", notifications.poll(200, TimeUnit.MILLISECONDS));
        // 1500 ms ago is past the 1000 ms interval, so one pass should send a status notification
        // and then UNREACH, in that order.
        device.setLastCyclicInfoTelegramTimestamp(System.currentTimeMillis() - 1500);
        watchdog.handle(1L);
        assertEquals(BackendNotificationType.RECEIVED_STATUS_DATA.getValue(), (int) notifications.poll(5, TimeUnit.SECONDS).getInteger("notification.type"));
        assertEquals(BackendNotificationType.UNREACH.getValue(), (int) notifications.poll(5, TimeUnit.SECONDS).getInteger("notification.type"));
        // A third pass with the same old timestamp must not report the device again.
        watchdog.handle(1L);
        assertNull("reported once", notifications.poll(200, TimeUnit.MILLISECONDS));
    }
}
