/*
 * Starts the real server in-process through LocalServer, using a properties file written into the
 * test's temporary folder. That file points the server at two access points served on loopback
 * sockets, at a key server on a free port, and at a copy of conf/apserver-data.json, so tests can
 * change persisted data without touching the repository copy. The constructor returns only after
 * both access points have reported connecting, the deployment conditions are set and one more
 * second has passed. Tests then use send to put commands on the event bus, type to feed lines to
 * the first access point, and expect to take notifications from a queue that an event bus handler
 * fills.
 */
package de.eq3.cbcs.server.core;

import static de.eq3.ccu.TestFiles.freePort;

import de.eq3.cbcs.server.core.devicemanagement.ShareableHMIPAccessPoint;
import de.eq3.cbcs.vertx.eventbus.dto.notification.BackendNotificationType;

import java.io.File;
import java.io.FileWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.rules.TemporaryFolder;
import org.vertx.java.core.Vertx;
import org.vertx.java.core.eventbus.Message;
import org.vertx.java.core.json.JsonObject;

import standin.AccessPointStandIn;
import standin.KeyServerStandIn;

/**
 * The access-point server started as a user starts it, with the example data, against the two
 * access-point stand-ins of conf/ and the key server stand-in (which rejects device ...05).
 */
public class ServerRun {

    /**
     * command() sends to this access point by default; tests set another accesspoint.id where they
     * need one.
     */
    public static final String ACCESS_POINT = "3014F711A0001F98A9B00001";
    public static final String SECOND_ACCESS_POINT = "3014F711A0001F98A9B00002";

    final Vertx vertx;
    final File dataFile;
    final int legacyPort;
    final AccessPointStandIn accessPoint;
    /**
     * The event bus handler fills this queue and expect() takes from it in order, so a
     * notification that one expect() skips is lost to every later one.
     */
    final BlockingQueue<JsonObject> notifications = new LinkedBlockingQueue<>();

    public ServerRun(TemporaryFolder folder) throws Exception {
        accessPoint = accessPointStandIn("conf/accesspoint.txt");
        // The first access point's object is kept so that type() can feed it lines; the second one
        // only needs to be served.
        ServerSocket first = socket(accessPoint);
        ServerSocket second = socket(accessPointStandIn("conf/accesspoint2.txt"));
        int keyServerPort = freePort();
        // The key server refuses the device IDs in this list, which is what the rejection test in
        // NetworkManagementTest depends on.
        KeyServerStandIn.serve(keyServerPort, Arrays.asList("3014F711A0000A1D8A000005"));
        dataFile = folder.newFile("apserver-data.json");
        // The server writes to this copy; the example data under conf/ stays unchanged.
        Files.copy(Paths.get("conf/apserver-data.json"), dataFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
        legacyPort = freePort();
        File settings = folder.newFile("apserver.properties");
        try (FileWriter writer = new FileWriter(settings)) {
            // Both access point ports are known here because socket() binds before it returns;
            // with SSL disabled the key server is reached over plain HTTP on 127.0.0.1.
            writer.write("AccessPoint.0=127.0.0.1:" + first.getLocalPort() + "\nAccessPoint.1=127.0.0.1:" + second.getLocalPort()
                    + "\nPersistence.File=" + dataFile.getPath() + "\nDeviceTypes.File=conf/devicetypes.json\nFirmware.Directory=conf/firmware\nAdapter.DutyCyclePeriod=0\nLegacy.Port="
                    + legacyPort + "\nLegacy.InterfacesFile=" + new File(folder.getRoot(), "interfaces.properties").getPath()
                    + "\nKeyServer.Gateway.SSL.Enabled=false\nKeyServer.Gateway.URL=127.0.0.1\nKeyServer.Gateway.Port=" + keyServerPort + "\n");
        }
        vertx = new LocalServer().start(settings.getPath());
        // The handler is registered straight after start so that the connection notifications
        // awaited below are collected.
        vertx.eventBus().registerHandler("backend.notification.hmip", (Message<JsonObject> message) -> notifications.add(message.body()));
        // One ACCESS_POINT_CONNECTED is expected for each of the two access points.
        expect(BackendNotificationType.ACCESS_POINT_CONNECTED);
        expect(BackendNotificationType.ACCESS_POINT_CONNECTED);
        // the verticles that wait for these conditions are deployed within a poll period after them
        Set<String> conditions = vertx.sharedData().getSet("deployment.conditions");
        // Up to 10 s for both condition names to appear in the shared set; after that the
        // constructor goes on either way.
        long end = System.currentTimeMillis() + 10000;
        while (!conditions.containsAll(Arrays.asList("persistent.data.loaded", "connector.open")) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        Thread.sleep(1000);
    }

    private static AccessPointStandIn accessPointStandIn(String file) throws Exception {
        return new AccessPointStandIn(file);
    }

    private static ServerSocket socket(final AccessPointStandIn standIn) throws Exception {
        // Port 0 with a backlog of 1 on loopback; the socket is already bound when it is returned,
        // so its port can go into the properties file before the serving thread accepts anything.
        final ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(() -> {
            try {
                standIn.serve(socket);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        // As a daemon thread, the serving thread does not keep the JVM alive after the tests
        // finish.
        thread.setDaemon(true);
        thread.start();
        return socket;
    }

    /**
     * The next notification of that type; those before it are dropped.
     */
    JsonObject expect(BackendNotificationType type) throws InterruptedException {
        // A single 10 s deadline covers all the polls: each poll waits only for the time left, and
        // a null result ends the loop in an AssertionError.
        long end = System.currentTimeMillis() + 10000;
        JsonObject notification;
        while ((notification = notifications.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null) {
            if (notification.getInteger("notification.type") == type.getValue()) {
                return notification;
            }
        }
        throw new AssertionError("no " + type);
    }

    /**
     * A backend command to the first access point.
     */
    static JsonObject command(String command, int requestID) {
        // caller.id is always "test"; callers add further fields such as device.id to the object
        // that is returned.
        return new JsonObject().putString("command", command).putString("caller.id", "test").putNumber("request.id", requestID)
                .putString("accesspoint.id", ACCESS_POINT);
    }

    void send(JsonObject command) {
        vertx.eventBus().send("backend.command.hmip", command);
    }

    ShareableHMIPAccessPoint accessPoint(String id) {
        // Returns the live object from the shared map, so a test sees changes the server makes to
        // it.
        return (ShareableHMIPAccessPoint) vertx.sharedData().getMap("devicemanagement.hmip.accesspoints").get(id);
    }

    /**
     * A line typed on the first access point stand-in.
     */
    void type(String line) {
        // The line is split at single spaces, so "include 00A004" becomes the two words include
        // and 00A004.
        accessPoint.typed(line.split(" "));
    }
}
