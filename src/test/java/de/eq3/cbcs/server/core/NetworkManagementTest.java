/*
 * Drives a whole server started by ServerRun and checks each result in three places: the backend
 * notifications, the shared vert.x maps of devices and access points, and the JSON persistence
 * file. Input reaches the server either as event bus commands or as lines typed on the first
 * access point. Each test gets a fresh server in a fresh temporary folder through the @Before
 * method, so no state carries over from one test to the next. The file is written some time after
 * the change it records, so every check on it goes through stored(), which polls until a predicate
 * holds.
 */
package de.eq3.cbcs.server.core;

import static de.eq3.cbcs.server.core.ServerRun.ACCESS_POINT;
import static de.eq3.cbcs.server.core.ServerRun.SECOND_ACCESS_POINT;
import static de.eq3.cbcs.server.core.ServerRun.command;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import de.eq3.cbcs.devicemanagement.AccessPointNetworkKeyExchangeState;
import de.eq3.cbcs.util.core.ServiceProperties;
import de.eq3.cbcs.vertx.eventbus.dto.notification.BackendNotificationType;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.Predicate;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.vertx.java.core.json.DecodeException;
import org.vertx.java.core.json.JsonObject;

import com.sun.net.httpserver.HttpServer;

/**
 * Inclusion, exclusion, routing tables and the access point exchange, with the access-point and
 * key server stand-ins.
 */
public class NetworkManagementTest {

    /**
     * JUnit creates this folder before each test and deletes it afterwards; ServerRun puts the
     * copied persistence file and the generated properties file in it.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ServerRun server;

    @Before
    public void start() throws Exception {
        // The constructor returns only once both access points are connected and the deployment
        // conditions are set, so every test starts against a server that is ready.
        server = new ServerRun(folder);
    }

    /**
     * The persistence file once it shows what is expected, or after 5 s; a file read while it is
     * written is read again.
     */
    private JsonObject stored(Predicate<JsonObject> expected) throws Exception {
        // When the 5000 ms deadline passes, the last parsed content is returned even though the
        // predicate failed, so the caller's assertion shows the actual mismatch instead of the
        // loop waiting forever.
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            try {
                // The whole file is read and parsed again on each pass; a DecodeException sends
                // the loop to the next try, and an IOException is passed on to the test.
                JsonObject stored = new JsonObject(new String(Files.readAllBytes(server.dataFile.toPath()), StandardCharsets.UTF_8));
                if (expected.test(stored) || System.currentTimeMillis() > end) {
                    return stored;
                }
            } catch (DecodeException e) {
                // written just now
            }
            // A 20 ms pause between reads, so the file is read about 250 times before the
            // deadline.
            Thread.sleep(20);
        }
    }

    /**
     * Being present in this shared map, keyed by device ID, is what the tests count as the device
     * being included.
     */
    private boolean devicesMapHas(String deviceID) {
        return server.vertx.sharedData().getMap("devicemanagement.hmip.devices").containsKey(deviceID);
    }

    @Test
    public void aDeviceIsIncludedOnlyInTheInclusionWindowAndWithTheKeyServersConsent() throws Exception {
        server.type("include 00A004");
        // The 500 ms pause gives the server time to act on the line, so the negative check below
        // does not pass just because it ran too early.
        Thread.sleep(500);
        assertFalse("outside the inclusion window", devicesMapHas("3014F711A0000A1D8A000004"));

        // Request 1 opens inclusion; the test waits for the active notification before typing
        // again, so the line cannot arrive before the window is open.
        server.send(command("accesspoint.inclusion.all", 1));
        server.expect(BackendNotificationType.ACCESS_POINT_INCLUSION_MODE_ACTIVE);
        server.type("include 00A004");
        JsonObject included = server.expect(BackendNotificationType.DEVICE_INCLUDED);
        assertEquals("3014F711A0000A1D8A000004", included.getArray("list.device").<JsonObject>get(0).getString("device.id"));
        // The access point must now list the device under address 000001, and the stored device
        // below must carry that same address.
        assertEquals("3014F711A0000A1D8A000004", server.accessPoint(ACCESS_POINT).getDevice("000001").getID());
        // stored() waits until the devices object holds the new ID before the address is read from
        // it.
        assertEquals("000001", stored(data -> data.getObject("devices").containsField("3014F711A0000A1D8A000004")).getObject("devices")
                .getObject("3014F711A0000A1D8A000004").getString("address"));

        // The inclusion window is still open, but ServerRun configures the key server to refuse
        // this device, so a rejection notification arrives and nothing is added to the map.
        server.type("include 00A005");
        assertEquals("3014F711A0000A1D8A000005", server.expect(BackendNotificationType.DEVICE_INCLUSION_REJECTED).getString("device.id"));
        assertFalse(devicesMapHas("3014F711A0000A1D8A000005"));
    }

    @Test
    public void aKeyServerAnswerThatArrivesInChunksIsReadWhole() throws Exception {
        // Port 0 lets the operating system choose a free port, which is then read back with
        // getAddress().getPort().
        HttpServer keyServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        keyServer.createContext("/ccm/gateway", exchange -> {
            exchange.getRequestBody().readAllBytes();
            // A length of 0 makes the JDK HttpServer use chunked encoding, and the body is sent in
            // two flushes 200 ms apart, so the server has to collect the whole answer before it
            // parses the JSON.
            exchange.sendResponseHeaders(200, 0);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write("{\"jdEncNWK\":\"000102030405060708090A0B0C0D0E0F\",".getBytes(StandardCharsets.UTF_8));
                out.flush();
                Thread.sleep(200);
                out.write("\"jdEncNWKMIC\":\"01020304\",\"nonceKS\":\"05060708\"}".getBytes(StandardCharsets.UTF_8));
            } catch (InterruptedException e) {
                // HttpHandler.handle may throw only IOException, so the interrupt is wrapped.
                throw new IOException(e);
            }
        });
        keyServer.start();
        // Replaces, at run time, the key server port written to the properties file, so this
        // inclusion is handled by the local HttpServer instead of KeyServerStandIn.
        ServiceProperties.addOrReplaceConfig("KeyServer.Gateway.Port", keyServer.getAddress().getPort());
        server.send(command("accesspoint.inclusion.all", 8));
        server.expect(BackendNotificationType.ACCESS_POINT_INCLUSION_MODE_ACTIVE);
        server.type("include 00A004");
        // The device is only included if the two halves were parsed together as one JSON object.
        assertEquals("3014F711A0000A1D8A000004", server.expect(BackendNotificationType.DEVICE_INCLUDED).getArray("list.device")
                .<JsonObject>get(0).getString("device.id"));
        keyServer.stop(0);
    }

    @Test
    public void anExcludedDeviceIsGoneAndAnUnknownOrSilentOneIsReported() throws Exception {
        // Request 2 removes a device from the example data; expect() drops earlier notifications,
        // so DEVICE_EXCLUDED must arrive before RESPONSE_ACK for the second check to pass.
        server.send(command("device.exclude", 2).putString("device.id", "3014F711A0000A1D8A000001"));
        assertEquals("3014F711A0000A1D8A000001", server.expect(BackendNotificationType.DEVICE_EXCLUDED).getString("device.id"));
        assertEquals(2, (int) server.expect(BackendNotificationType.RESPONSE_ACK).getInteger("request.id"));
        assertFalse(devicesMapHas("3014F711A0000A1D8A000001"));
        // The device must be gone from the access point's own table as well as from the shared
        // map.
        assertNull(server.accessPoint(ACCESS_POINT).getDevice("00A001"));
        // The predicate waits for the ID to disappear from the stored devices, so getObject
        // returns null.
        assertNull(stored(data -> !data.getObject("devices").containsField("3014F711A0000A1D8A000001")).getObject("devices")
                .getObject("3014F711A0000A1D8A000001"));

        // The same ID is excluded again; the server no longer knows it, and request 3 is answered
        // with UNKNOWN_DEVICE.
        server.send(command("device.exclude", 3).putString("device.id", "3014F711A0000A1D8A000001"));
        assertEquals(3, (int) server.expect(BackendNotificationType.UNKNOWN_DEVICE).getInteger("request.id"));

        // After this typed line, excluding the device ends in UNREACH, and the device is still in
        // the shared map.
        server.type("silent 00A002");
        server.send(command("device.exclude", 4).putString("device.id", "3014F711A0000A1D8A000002"));
        assertEquals("3014F711A0000A1D8A000002", server.expect(BackendNotificationType.UNREACH).getString("device.id"));
        assertTrue(devicesMapHas("3014F711A0000A1D8A000002"));
    }

    @Test
    public void aDeviceAnswersWithItsRoutingTable() throws Exception {
        // Request 5 asks for a routing table; the values object maps neighbour addresses to
        // numbers, such as -60 for 00A002.
        server.send(command("device.routing.table.ask", 5).putString("device.id", "3014F711A0000A1D8A000001"));
        JsonObject table = server.expect(BackendNotificationType.RESPONSE_ROUTING_TABLE);
        assertEquals(5, (int) table.getInteger("request.id"));
        assertEquals(-60, (int) table.getObject("device.parameters.values").getInteger("00A002"));
        assertTrue(table.getObject("device.parameters.values").containsField("00A003"));
    }

    @Test
    public void devicesMoveToAnEmptyAccessPointOnly() throws Exception {
        // Waits up to 5 s for both access points to reach BACKUP_DONE before any exchange is
        // tried; if the time runs out, the loop simply stops.
        long end = System.currentTimeMillis() + 5000;
        while ((server.accessPoint(ACCESS_POINT).getNwkExchangeState() != AccessPointNetworkKeyExchangeState.BACKUP_DONE
                || server.accessPoint(SECOND_ACCESS_POINT).getNwkExchangeState() != AccessPointNetworkKeyExchangeState.BACKUP_DONE)
                && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // Request 6 asks to move from the second access point to the first, which still holds
        // devices, so the server must reject it.
        server.send(command("accesspoint.exchange.init", 6).putString("accesspoint.id", SECOND_ACCESS_POINT).putString("accesspoint.exchange.id", ACCESS_POINT));
        assertEquals(6, (int) server.expect(BackendNotificationType.RESPONSE_ACCESSPOINT_EXCHANGE_REJECTED).getInteger("request.id"));

        // Request 7 keeps the default source, the first access point, and targets the second,
        // which is empty, so it succeeds.
        server.send(command("accesspoint.exchange.init", 7).putString("accesspoint.exchange.id", SECOND_ACCESS_POINT));
        assertEquals(7, (int) server.expect(BackendNotificationType.RESPONSE_ACCESSPOINT_EXCHANGE_SUCCESSFULL).getInteger("request.id"));
        // The second access point now holds all three devices, and the stored data must show the
        // first access point removed and the devices reassigned.
        assertEquals(3, server.accessPoint(SECOND_ACCESS_POINT).getDeviceMap().size());
        JsonObject stored = stored(data -> !data.getObject("accessPoints").containsField(ACCESS_POINT));
        assertEquals(SECOND_ACCESS_POINT, stored.getObject("devices").getObject("3014F711A0000A1D8A000002").getString("accessPoint"));
        assertFalse(stored.getObject("accessPoints").containsField(ACCESS_POINT));

        // the new access point takes the stored network key when it connects again
        end = System.currentTimeMillis() + 15000;
        // Up to 15 s for the second access point to reach BACKUP_DONE again after the exchange.
        while (server.accessPoint(SECOND_ACCESS_POINT).getNwkExchangeState() != AccessPointNetworkKeyExchangeState.BACKUP_DONE
                && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // The state in memory may change before the file does, so stored() polls until the
        // persisted state also reads BACKUP_DONE.
        assertEquals("BACKUP_DONE", stored(data -> "BACKUP_DONE".equals(data.getObject("accessPoints").getObject(SECOND_ACCESS_POINT)
                .getString("nwkExchangeState"))).getObject("accessPoints").getObject(SECOND_ACCESS_POINT).getString("nwkExchangeState"));
    }
}
