package de.eq3.cbcs.server.core;

import static de.eq3.cbcs.server.core.ServerRun.ACCESS_POINT;
import static de.eq3.cbcs.server.core.ServerRun.command;
import static de.eq3.ccu.TestFiles.freePort;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import de.eq3.cbcs.devicemanagement.HMIPDevice;
import de.eq3.cbcs.devicemanagement.InclusionMode;
import de.eq3.cbcs.legacy.bidcos.rpc.internal.AccessPointUtil;
import de.eq3.cbcs.legacy.bidcos.rpc.objects.DeviceDescription;
import de.eq3.cbcs.legacy.communication.rpc.internal.format.xml.XmlRequestResponseProcessor;
import de.eq3.cbcs.legacy.communication.rpc.internal.rpc.CachedAnnotationAwareReflectiveAccess;
import de.eq3.cbcs.legacy.communication.rpc.internal.rpc.RpcRequest;
import de.eq3.cbcs.server.core.devicemanagement.ShareableHMIPAccessPoint;
import de.eq3.cbcs.vertx.eventbus.dto.notification.BackendNotificationType;
import de.eq3.cbcs.vertx.eventbus.dto.notification.DeviceNotificationDTO;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.vertx.java.core.Vertx;
import org.vertx.java.core.eventbus.Message;
import org.vertx.java.core.json.JsonObject;

import standin.RpcStandInServer;

/**
 * The access-point server's start, command dispatcher, persistence and legacy interface.
 */
public class LocalServerTest {

    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    static ServerRun server;
    static Vertx vertx;
    /**
     * Collects every message sent to the firmware loader address, so a test can poll for the
     * command that a firmware load produced.
     */
    static final BlockingQueue<JsonObject> loaderCommands = new LinkedBlockingQueue<>();

    @BeforeClass
    public static void startServerAndAccessPoint() throws Exception {
        server = new ServerRun(folder);
        vertx = server.vertx;
        // Registered once before any test, so no forwarded loader command is missed.
        vertx.eventBus().registerHandler("firmware.update.loader.command", (Message<JsonObject> message) -> loaderCommands.add(message.body()));
    }

    static JsonObject expect(BackendNotificationType type) throws InterruptedException {
        return server.expect(type);
    }

    static ShareableHMIPAccessPoint accessPoint() {
        return server.accessPoint(ACCESS_POINT);
    }

    @Test
    public void listsTheDevicesOfTheConnectedAccessPoint() throws Exception {
        vertx.eventBus().send("backend.command.hmip", command("accesspoint.devices.list", 1));
        JsonObject list = expect(BackendNotificationType.RESPONSE_DEVICE_LIST);
        assertEquals(1, (int) list.getInteger("request.id"));
        assertEquals(3, list.getArray("list.device").size());
        assertTrue(list.encode().contains("\"SMOKE-DETECTOR\""));
    }

    @Test
    public void theCoprocessorAnswersItsDutyCycle() throws Exception {
        // The command is acknowledged first. The duty cycle then arrives as a separate event with
        // the value 0.0.
        vertx.eventBus().send("backend.command.hmip", command("accesspoint.coprocessor.dutycylce", 6));
        assertEquals(6, (int) expect(BackendNotificationType.RESPONSE_ACK).getInteger("request.id"));
        assertEquals(0.0, expect(BackendNotificationType.DUTY_CYCLE_EVENT).getNumber("accesspoint.dutycycle").doubleValue(), 0.0);
    }

    @Test
    public void routesCommandsByCategoryAndRefusesAnUnknownAccessPoint() throws Exception {
        // Including one device puts the access point into MODE_LIST with that device whitelisted.
        // The active notification comes before the ACK.
        vertx.eventBus().send("backend.command.hmip", command("accesspoint.inclusion.one", 2).putString("device.id", "3014F711A0000A1D8A000009"));
        expect(BackendNotificationType.ACCESS_POINT_INCLUSION_MODE_ACTIVE);
        assertEquals(2, (int) expect(BackendNotificationType.RESPONSE_ACK).getInteger("request.id"));
        assertEquals(InclusionMode.MODE_LIST, accessPoint().getInclusionMode());
        assertTrue(accessPoint().inclusionWhiteListContains("3014F711A0000A1D8A000009"));
        vertx.eventBus().send("backend.command.hmip", command("accesspoint.inclusion.stop", 3));
        expect(BackendNotificationType.ACCESS_POINT_INCLUSION_MODE_INACTIVE);

        // Firmware commands are forwarded to the loader address. The test only checks that the
        // forwarded message mentions type 513.
        vertx.eventBus().send("backend.command.hmip", command("common.firmware.load.type", 4).putNumber("device.type.id", 513));
        // Polls with a timeout, so a command that was never forwarded yields null and fails rather
        // than hanging.
        JsonObject loaderCommand = loaderCommands.poll(5, TimeUnit.SECONDS);
        assertNotNull(loaderCommand);
        assertTrue(loaderCommand.encode(), loaderCommand.encode().contains("513"));

        // A command naming an access point the server does not know is answered with
        // UNKNOWN_ACCESS_POINT for the same request ID.
        vertx.eventBus().send("backend.command.hmip", command("accesspoint.devices.list", 5).putString("accesspoint.id", "3014F711A000000000000099"));
        assertEquals(5, (int) expect(BackendNotificationType.UNKNOWN_ACCESS_POINT).getInteger("request.id"));
    }

    @Test
    public void persistenceAnswersWithStoredDataOrTheDefaultsAndSavesDevices() throws Exception {
        BlockingQueue<JsonObject> replies = new LinkedBlockingQueue<>();
        // The reply for device 1 on channel 0 holds default values, such as 1 and 2 for the two
        // cyclic message parameters.
        vertx.eventBus().send("persistence.hmip", new JsonObject().putString("subsystem.command", "device.configuration.load")
                .putString("device.id", "3014F711A0000A1D8A000001").putNumber("device.channel", 0), (Message<JsonObject> reply) -> replies.add(reply.body()));
        JsonObject defaults = replies.poll(5, TimeUnit.SECONDS);
        assertEquals(1, (int) defaults.getInteger("CYCLIC_INFO_MSG"));
        assertEquals(2, (int) defaults.getInteger("CYCLIC_INFO_MSG_OVERDUE_THRESHOLD"));

        ((HMIPDevice) accessPoint().getDevice("00A003")).setFirmwareVersion(65540);
        // The firmware version was changed in memory just before, so the saved file can be checked
        // for exactly that value.
        vertx.eventBus().send("persistence.hmip", new JsonObject().putString("subsystem.command", "device.save")
                .putString("device.id", "3014F711A0000A1D8A000003"), (Message<JsonObject> reply) -> replies.add(reply.body()));
        // Waiting for the reply before reading ensures the data file has been written.
        assertNotNull(replies.poll(5, TimeUnit.SECONDS));
        // The data file keys devices by their long id and stores each one's short address and
        // firmware version.
        JsonObject stored = new JsonObject(new String(Files.readAllBytes(server.dataFile.toPath()), StandardCharsets.UTF_8));
        assertEquals(65540, (int) stored.getObject("devices").getObject("3014F711A0000A1D8A000003").getInteger("firmwareVersion"));
        assertEquals("00A003", stored.getObject("devices").getObject("3014F711A0000A1D8A000003").getString("address"));
    }

    /** A legacy client that keeps the addresses it is given and records the calls it gets. */
    public static class RecordingLegacyClient {
        final BlockingQueue<String> calls = new LinkedBlockingQueue<>();
        /**
         * Known device descriptions keyed by address, changed by the server's newDevices and
         * deleteDevices calls.
         */
        final Map<String, DeviceDescription> known = new TreeMap<>();

        RecordingLegacyClient() {
            // The client starts with a device the server does not have, so registering must make
            // the server delete it first.
            DeviceDescription stale = new DeviceDescription();
            stale.setAddress("OLD0000001");
            known.put(stale.getAddress(), stale);
        }

        /**
         * Synchronized like the two methods that change the TreeMap, so a listing never sees a
         * half-done change.
         */
        public synchronized DeviceDescription[] listDevices(String interfaceId) {
            return known.values().toArray(new DeviceDescription[0]);
        }

        public synchronized void newDevices(String interfaceId, DeviceDescription[] descriptions) {
            Arrays.stream(descriptions).forEach(description -> known.put(description.getAddress(), description));
            // The addresses are sorted, so the recorded line does not depend on the order the
            // server sends them in.
            calls.add("newDevices " + interfaceId + " " + Arrays.stream(descriptions).map(DeviceDescription::getAddress).sorted().collect(Collectors.toList()));
        }

        public synchronized void deleteDevices(String interfaceId, String[] addresses) {
            known.keySet().removeAll(Arrays.asList(addresses));
            calls.add("deleteDevices " + interfaceId + " " + Arrays.toString(addresses));
        }

        /**
         * Not synchronized, as it only adds to the blocking queue.
         */
        public void event(String interfaceId, String address, String valueKey, Object value) {
            calls.add("event " + interfaceId + " " + address + " " + valueKey + "=" + value);
        }

        String next() throws InterruptedException {
            // Returns null after five seconds without a call, which fails the equality check that
            // follows.
            return calls.poll(5, TimeUnit.SECONDS);
        }
    }

    /**
     * Sends one XML-RPC call over HTTP to the server's legacy port and returns the parsed result,
     * using a new processor for each call.
     */
    static Object legacyCall(String method, Object... params) throws Exception {
        XmlRequestResponseProcessor format = new XmlRequestResponseProcessor(new CachedAnnotationAwareReflectiveAccess());
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + server.legacyPort + "/").openConnection();
        // Writing a request body makes HttpURLConnection send a POST.
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            format.serializeRequest(new RpcRequest(null, method, params), out, "UTF-8");
        }
        try (InputStream in = connection.getInputStream()) {
            return format.parseResponse(in, Object.class, "UTF-8");
        }
    }

    @Test
    public void legacyClientsRegisterGetTheDevicesAndChangeTheInstallMode() throws Exception {
        RecordingLegacyClient client = new RecordingLegacyClient();
        int clientPort = freePort();
        // Serves the recording client over XML-RPC on a free port, whose URL the following init
        // registers.
        RpcStandInServer.serve(clientPort, client, "UTF-8");
        // On registration the server first deletes the stale OLD0000001, then sends every device
        // with its channels, written as address plus ":n".
        legacyCall("init", "http://127.0.0.1:" + clientPort + "/", "LegacyIf");
        assertEquals("deleteDevices LegacyIf [OLD0000001]", client.next());
        assertEquals("newDevices LegacyIf [3014F711A0000A1D8A000001, 3014F711A0000A1D8A000001:0, 3014F711A0000A1D8A000001:1, 3014F711A0000A1D8A000001:2, "
                + "3014F711A0000A1D8A000002, 3014F711A0000A1D8A000002:0, 3014F711A0000A1D8A000002:1, 3014F711A0000A1D8A000003, "
                + "3014F711A0000A1D8A000003:0, 3014F711A0000A1D8A000003:1]", client.next());

        // The registration is checked in the shared "legacy.clients" map, which may fill only
        // after init returns, before the install mode is set.
        waitForLegacyClients(1);
        legacyCall("setInstallMode", true, 60, "3014F711A0000A1D8A000009");
        // 60 was requested. The value read back only has to exceed 55, allowing for time that
        // passed in between.
        assertTrue((Integer) legacyCall("getInstallMode") > 55);
        assertTrue("the legacy interface serves the first access point",
                AccessPointUtil.getFirstAccessPoint(vertx).inclusionWhiteListContains("3014F711A0000A1D8A000009"));
        legacyCall("setInstallMode", false, 0, "");
        assertEquals(0, legacyCall("getInstallMode"));

        legacyCall("ping", "me");
        // ping is answered by an event on CENTRAL:0 whose PONG value is the ping's argument.
        assertEquals("event LegacyIf CENTRAL:0 PONG=me", client.next());
        // A DEVICE_EXCLUDED notification on the backend address makes the server tell each
        // registered legacy client to delete the device.
        vertx.eventBus().publish("backend.notification.hmip", new DeviceNotificationDTO(ACCESS_POINT, "3014F711A0000A1D8A000003", "event", -1,
                BackendNotificationType.DEVICE_EXCLUDED).toJson());
        assertEquals("deleteDevices LegacyIf [3014F711A0000A1D8A000003]", client.next());

        // init with an empty interface id unregisters the client, which leaves no legacy client.
        legacyCall("init", "http://127.0.0.1:" + clientPort + "/", "");
        waitForLegacyClients(0);

        String first = AccessPointUtil.getFirstAccessPoint(vertx).getID();
        assertEquals(true, ((Map<?, ?>) ((Object[]) legacyCall("listBidcosInterfaces"))[0]).get("CONNECTED"));
        // Ending the first access point's connection makes CONNECTED read false. Awaiting
        // ACCESS_POINT_CONNECTED afterwards leaves the access point connected for later tests.
        vertx.eventBus().publish("access.point.connection.terminate", new JsonObject().putString("accesspoint.id", first));
        expect(BackendNotificationType.ACCESS_POINT_DISCONNECTED);
        assertEquals(false, ((Map<?, ?>) ((Object[]) legacyCall("listBidcosInterfaces"))[0]).get("CONNECTED"));
        expect(BackendNotificationType.ACCESS_POINT_CONNECTED);
    }

    /**
     * Polls every 20 ms for up to five seconds. The final assert fails with the actual count if it
     * was never reached.
     */
    static void waitForLegacyClients(int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (vertx.sharedData().getMap("legacy.clients").size() != count && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals(count, vertx.sharedData().getMap("legacy.clients").size());
    }
}
