package de.eq3.cbcs.server.core;

import static de.eq3.cbcs.server.core.ServerRun.ACCESS_POINT;
import static de.eq3.cbcs.server.core.ServerRun.command;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import de.eq3.cbcs.devicemanagement.HMIPDevice;
import de.eq3.cbcs.vertx.eventbus.dto.notification.BackendNotificationType;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.vertx.java.core.json.JsonObject;

/**
 * Firmware loading and update, and the configuration of devices, with the access-point stand-in.
 */
public class FirmwareAndConfigurationTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ServerRun server;

    @Before
    public void start() throws Exception {
        server = new ServerRun(folder);
        // Waiting for the ready notification makes each test start with the firmware already
        // loaded.
        server.send(new JsonObject().putString("command", "common.firmware.load.all").putString("caller.id", "test").putNumber("request.id", 1));
        server.expect(BackendNotificationType.DEVICE_READY_FOR_UPDATE);
    }

    /**
     * Returns the next update state of the given device, skipping update notifications for other
     * devices and blocking in expect until one arrives.
     */
    private String updateState(String deviceID) throws InterruptedException {
        JsonObject changed;
        do {
            changed = server.expect(BackendNotificationType.DEVICE_UPDATE_STATE_CHANGED);
        } while (!deviceID.equals(changed.getString("device.id")));
        return changed.getString("device.updatestate");
    }

    @Test
    public void aDeviceWithOlderFirmwareIsUpdatedToTheLoadedVersion() throws Exception {
        // "00A001" is the short address of the device with id ...000001, as the checks on this
        // same object after the update show.
        HMIPDevice device = (HMIPDevice) server.accessPoint(ACCESS_POINT).getDevice("00A001");
        assertEquals(0x010002, device.getAvailableFirmwareVersion());
        server.type("miss 00A001");
        server.send(command("device.update.do", 2).putString("device.id", "3014F711A0000A1D8A000001"));
        assertEquals("PERFORMING_UPDATE", updateState("3014F711A0000A1D8A000001"));
        assertEquals("UP_TO_DATE", updateState("3014F711A0000A1D8A000001"));
        // After the update the device reports the version that was available before.
        assertEquals(0x010002, device.getFirmwareVersion());

        server.send(command("device.update.do", 3).putString("device.id", "3014F711A0000A1D8A000001"));
        // A second update request for a device already on that version is answered with a NAK for
        // request 3.
        assertEquals("already up to date", 3, (int) server.expect(BackendNotificationType.RESPONSE_NAK).getInteger("request.id"));
    }

    @Test
    public void aSmokeDetectorIsUpdatedOnlyAfterASuccessfulTest() throws Exception {
        server.send(command("device.update.do", 4).putString("device.id", "3014F711A0000A1D8A000002"));
        // The ACK alone does not start the update: it waits for the smoke test result.
        assertEquals(4, (int) server.expect(BackendNotificationType.RESPONSE_ACK).getInteger("request.id"));
        server.type("status 00A002 1 SMOKE_DETECTOR_TEST_RESULT SMOKE_TEST_FAILED");
        server.expect(BackendNotificationType.RECEIVED_STATUS_DATA);
        // The pause gives the server time to send any update notification before all notifications
        // received so far are scanned.
        Thread.sleep(300);
        for (JsonObject notification : server.notifications) {
            assertNull("no update yet", notification.getString("device.updatestate"));
        }
        server.type("status 00A002 1 SMOKE_DETECTOR_TEST_RESULT SMOKE_TEST_OK");
        assertEquals("PERFORMING_UPDATE", updateState("3014F711A0000A1D8A000002"));
        assertEquals("UP_TO_DATE", updateState("3014F711A0000A1D8A000002"));
    }

    @Test
    public void aChannelsConfigurationIsAnsweredStoredOrByDefault() throws Exception {
        server.send(command("device.config.get", 5).putString("device.id", "3014F711A0000A1D8A000003").putNumber("device.channel", 0));
        // Device 3 has a stored value 0, while device 1 has none and gets the default 1. An
        // unknown id is answered with UNKNOWN_DEVICE for its request.
        JsonObject stored = server.expect(BackendNotificationType.RESPONSE_CONFIG_DATA).getObject("device.parameters.values");
        assertEquals(0, (int) stored.getInteger("CYCLIC_INFO_MSG_DIS"));
        server.send(command("device.config.get", 6).putString("device.id", "3014F711A0000A1D8A000001").putNumber("device.channel", 0));
        JsonObject defaults = server.expect(BackendNotificationType.RESPONSE_CONFIG_DATA).getObject("device.parameters.values");
        assertEquals(1, (int) defaults.getInteger("CYCLIC_INFO_MSG_DIS"));
        server.send(command("device.config.get", 7).putString("device.id", "3014F711A0000A1D8A000009").putNumber("device.channel", 0));
        assertEquals(7, (int) server.expect(BackendNotificationType.UNKNOWN_DEVICE).getInteger("request.id"));
    }

    @Test
    public void aSleepingDeviceGetsItsPendingConfigurationWhenItWakesUp() throws Exception {
        HMIPDevice device = (HMIPDevice) server.accessPoint(ACCESS_POINT).getDevice("00A002");
        assertTrue(device.isAnyTransmissionPending());
        // The cyclic message of 00A003 comes first. The first pending-changed notification then
        // names device 2, which shows none was sent for 00A003.
        server.type("cyclic 00A003");
        server.type("cyclic 00A002");
        JsonObject changed = server.expect(BackendNotificationType.DEVICE_CONFIGURATION_PENDING_CHANGED);
        assertEquals("nothing waits for the thermostat", "3014F711A0000A1D8A000002", changed.getString("device.id"));
        // False here means no configuration is pending any more.
        assertFalse(changed.getBoolean("device.parameters.values"));
        assertFalse(device.isAnyTransmissionPending());
        server.send(command("device.config.get", 8).putString("device.id", "3014F711A0000A1D8A000002").putNumber("device.channel", 0));
        JsonObject merged = server.expect(BackendNotificationType.RESPONSE_CONFIG_DATA).getObject("device.parameters.values");
        // The pending value has been merged in while the other parameters keep their defaults.
        assertEquals(2.4, merged.getNumber("LOW_BAT_LIMIT").doubleValue(), 0);
        assertEquals("the defaults stay", 1, (int) merged.getInteger("CYCLIC_INFO_MSG_DIS"));
    }
}
