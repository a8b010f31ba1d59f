/*
 * Drives one over-the-air update through the handler's acknowledgement path and checks when a
 * lagging device gets the missed data again and when the update is aborted. The setup registers an
 * event bus listener that queues each response code the handler publishes. It then starts the
 * handler for a single permanent-listener device and acknowledges the init frame and five data
 * frames, so each test begins with the device confirmed up to address 320. The tests then feed
 * negative answers that name an earlier address and read the outcome from the response queue, the
 * handler state and the device.
 */
package de.eq3.cbcs.server.core.otau.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import de.eq3.cbcs.devicedescription.DeviceType;
import de.eq3.cbcs.devicemanagement.HMIPDevice;
import de.eq3.cbcs.firmware.common.EncryptedFirmware;
import de.eq3.cbcs.protocol.hmip.HomeMaticIPFrameHeader;
import de.eq3.cbcs.protocol.hmip.application.otau.OTAUFrame;
import de.eq3.cbcs.protocol.hmip.application.otau.OTAUFrame.OTAUAnswer;
import de.eq3.cbcs.protocol.hmip.application.otau.OTAUFrame.OTAUFrameType;
import de.eq3.cbcs.protocol.hmip.application.otau.OTAUFrame.OTAUStatusType;
import de.eq3.cbcs.protocol.hmip.networkmanagement.ListenerMode;
import de.eq3.cbcs.server.core.devicemanagement.ShareableHMIPAccessPoint;
import de.eq3.cbcs.server.core.devicemanagement.ShareableHMIPDevice;
import de.eq3.cbcs.server.core.otau.util.FirmwareImage;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.vertx.java.core.VertxFactory;
import org.vertx.java.core.eventbus.Message;
import org.vertx.java.core.json.JsonObject;

/**
 * The update handler's rules for devices that fall behind.
 */
public class PermanentListenerUnicastHandlerTest {

    private HMIPDevice device;
    private PermanentListenerUnicastHandler handler;
    /**
     * Filled from the event bus thread and read with timed polls, so a test can either wait for a
     * code or prove that none arrived.
     */
    private final BlockingQueue<String> responses = new LinkedBlockingQueue<>();

    @Before
    public void startAnUpdate() throws Exception {
        org.vertx.java.core.Vertx vertx = VertxFactory.newVertx();
        vertx.eventBus().registerHandler("firmware.update.handler.response",
                (Message<JsonObject> message) -> responses.add(message.body().getString("otau.handler.response.code")));
        ShareableHMIPAccessPoint accessPoint = new ShareableHMIPAccessPoint("AP1");
        device = new ShareableHMIPDevice("DEV1", "00A001", new DeviceType("SWITCH", 257, 1, true, 0), 0x010001, ListenerMode.PERMANENT_LISTENER);
        accessPoint.addDevice(device);
        FirmwareImage image = new FirmwareImage(new EncryptedFirmware(new JsonObject(new String(Files.readAllBytes(Paths.get("conf/firmware/firmware-1.0.2.json")),
                StandardCharsets.UTF_8))));
        handler = new PermanentListenerUnicastHandler(vertx, accessPoint, image, device.getDeviceType(), (byte) 1, Collections.singletonList(device));
        handler.start(() -> { });
        // The handler must report STARTED before any frame is fed; if no answer comes, the poll
        // returns null after five seconds and the test fails here.
        assertEquals("STARTED", responses.poll(5, TimeUnit.SECONDS));
        handler.frameReceived(device, answer(OTAUFrameType.UPDATE_INIT, OTAUStatusType.ACK, 0), true);
        // Acknowledges the expected addresses 64, 128, 192, 256 and 320, one per 64-address step,
        // which leaves 320 as the last confirmed point.
        for (int address = 64; address <= 320; address += 64) {
            handler.frameReceived(device, answer(OTAUFrameType.UPDATE_DATA, OTAUStatusType.ACK, address), false);
        }
    }

    /**
     * Builds a device answer whose header is made of fresh three-byte arrays; the tests vary only
     * the answered frame type, the status and the expected address.
     */
    private static OTAUFrame answer(OTAUFrameType type, OTAUStatusType status, int expected) {
        return new OTAUFrame(new HomeMaticIPFrameHeader(new byte[3], new byte[3], new byte[3]), new OTAUAnswer(type, status, expected));
    }

    @Test
    public void aMissedFrameIsSentAgainUntilTheErrorsAreTooMany() throws Exception {
        // Ten repeated requests for address 256, one step behind 320, keep the handler sending and
        // publish nothing.
        for (int error = 1; error <= 10; error++) {
            handler.frameReceived(device, answer(OTAUFrameType.UPDATE_DATA, OTAUStatusType.NAK_MISSING_UPDATE_FRAME, 256), false);
            assertEquals(HandlerState.SENDING, handler.getHandlerState());
        }
        assertNull(responses.poll(100, TimeUnit.MILLISECONDS));
        // The eleventh request for the same address crosses the limit, aborts the update and puts
        // the device back to ready for update.
        handler.frameReceived(device, answer(OTAUFrameType.UPDATE_DATA, OTAUStatusType.NAK_MISSING_UPDATE_FRAME, 256), false);
        assertEquals("ABORTED", responses.poll(5, TimeUnit.SECONDS));
        assertEquals("READY_FOR_UPDATE", device.getUpdateState().name());
    }

    @Test
    public void aDeviceTooFarBehindEndsTheUpdate() throws Exception {
        // Expecting address 0 after 320 was confirmed means 320 / 64 = 5 steps behind, one more
        // than the four tolerated, so this single answer aborts and the device keeps its starting
        // version.
        handler.frameReceived(device, answer(OTAUFrameType.UPDATE_DATA, OTAUStatusType.NAK_MISSING_UPDATE_FRAME, 0), false);
        assertEquals("5 chunks behind, 4 are tolerated", "ABORTED", responses.poll(5, TimeUnit.SECONDS));
        assertEquals(0x010001, device.getFirmwareVersion());
    }
}
