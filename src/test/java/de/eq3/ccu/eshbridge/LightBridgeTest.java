package de.eq3.ccu.eshbridge;

import static de.eq3.ccu.TestFiles.freePort;
import static de.eq3.ccu.TestFiles.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import de.eq3.cbcs.legacy.communication.rpc.RpcStruct;
import de.eq3.cbcs.vertx.management.VertxManager;
import de.eq3.ccu.virtualdevice.service.VirtualDeviceHolder;
import de.eq3.ccu.virtualdevice.service.internal.VirtualDevice;
import de.eq3.ccu.virtualdevice.service.internal.rega.VirtualDeviceHandlerRega;
import de.eq3.esh.binding.lightify.internal.discovery.LightifyGatewayDiscovery;
import de.eq3.eshlight.runtime.ESHLightRuntime;

import java.io.File;
import java.net.InetAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.jmdns.JmDNS;

import org.eclipse.smarthome.core.library.types.DecimalType;
import org.eclipse.smarthome.core.thing.Bridge;
import org.eclipse.smarthome.core.thing.ChannelUID;
import org.eclipse.smarthome.core.thing.Thing;
import org.eclipse.smarthome.core.thing.ThingStatus;
import org.eclipse.smarthome.core.thing.ThingUID;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.vertx.java.core.Vertx;

import se.m7n.lightify.Connection;
import standin.LightGatewayStandIn;

/**
 * The light bridge as HMServer starts it, against the light gateway stand-in found by mDNS on
 * this machine (loopback needs multicast, see .ci/run).
 */
public class LightBridgeTest {

    /**
     * Thing UID of the first listed light, used to look up that thing in the runtime.
     */
    private static final String LIGHT = "lightify:0x000A:Lightify-test01:84182600000abc01";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final BlockingQueue<String> applied = new LinkedBlockingQueue<String>();

    /**
     * Initialises the bridge singleton with a fresh holder and returns that holder.
     */
    private VirtualDeviceHolder startBridge(Vertx vertx) {
        VirtualDeviceHolder holder = new VirtualDeviceHolder();
        HmESHBridge.getInstance().initialize(holder, new VirtualDeviceHandlerRega(null, holder, vertx));
        return holder;
    }

    private String nextApplied() throws InterruptedException {
        return applied.poll(5, TimeUnit.SECONDS);
    }

    @Test
    public void scannedLightsBecomeDevicesThatDriveTheGateway() throws Exception {
        // Four lights with addresses and names; two share the same name, so duplicate naming can
        // be checked.
        File lights = write(folder, "lights.txt", "84:18:26:00:00:0A:BC:01 10 A60RGBW 01\n84:18:26:00:00:0A:BC:02 4 Classic A60 02\n"
                + "84:18:26:00:00:0A:BC:03 4 Classic A60 03\n84:18:26:00:00:0A:BC:04 1 Plug 04\n");
        int port = freePort();
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        new LightGatewayStandIn(lights.getPath()) {
            @Override
            protected synchronized String answer(String request) {
                String answer = super.answer(request);
                if (answer.equals("OK")) {
                    // The trailing " 0" is cut before queueing, so the assertions compare only the
                    // leading fields of each command.
                    applied.add(request.replaceFirst(" 0$", ""));
                }
                return answer;
            }
        }.serve(loopback, port);
        JmDNS announcement = LightGatewayStandIn.announce(loopback, port, "test01");
        System.setProperty(Connection.GATEWAY_PORT_KEY, String.valueOf(port));
        System.setProperty(LightifyGatewayDiscovery.DISCOVERY_ADDRESS_KEY, "127.0.0.1");
        System.setProperty("smarthome.userdata", folder.newFolder("userdata").getPath());
        Vertx vertx = new VertxManager().getVertxInstance();
        VirtualDeviceHolder holder = startBridge(vertx);

        HmESHBridge bridge = HmESHBridge.getInstance();
        bridge.scanGateway("lightify");
        // Waits up to 100 rounds of 200 ms, 20 seconds in all, until five things are known and the
        // scan has ended.
        for (int i = 0; i < 100 && (bridge.getLightifyThingCount() < 5 || bridge.isScanning()); i++) {
            Thread.sleep(200);
        }
        announcement.close();
        assertEquals(5, bridge.getLightifyThingCount());
        assertNotNull(holder.getVirtualDevice("OL-plug_04"));
        // The two lights named Classic A60 get separate devices, the second with a 2 appended to
        // its name, and separate thing UIDs.
        assertNotEquals(((ThingDevice) holder.getVirtualDevice("OL-classic_a60")).getThing().getUID(),
                ((ThingDevice) holder.getVirtualDevice("OL-classic_a602")).getThing().getUID());
        assertEquals("127.0.0.1", bridge.getLightifyGatewayIP());
        // Found things are written under the storage folder inside the userdata folder set above.
        assertTrue(new File(System.getProperty("smarthome.userdata"), "storage").list().length > 0);

        ThingDevice light = (ThingDevice) holder.getVirtualDevice("OL-a60rgbw_01");
        RpcStruct values = new RpcStruct();
        values.put("LEVEL", 0.5);
        values.put("RGBW", "rgb(0,128,128,0)");
        // Setting the paramset on channel 1 sends brightness and colour as two gateway commands;
        // LEVEL 0.5 appears as 50 in the LUM command.
        light.getChannels().get(1).putParamset("VALUES", values);
        String first = nextApplied();
        String second = nextApplied();
        // The two commands are joined before checking, so either order passes.
        assertTrue(first + " / " + second, (first + second).contains("LUM 84:18:26:00:00:0A:BC:01 50"));
        assertTrue(first + " / " + second, (first + second).contains("RGB 84:18:26:00:00:0A:BC:01 0 128 128"));

        // A command for a channel that does not exist must not throw.
        bridge.sendCommand(new ChannelUID(new ThingUID(LIGHT), "nosuch"), new DecimalType(1));

        // a new start on the same folder reloads the things with handlers
        VirtualDeviceHolder reloaded = startBridge(vertx);
        Thing gateway = ESHLightRuntime.getInstance().getThing("lightify:bridge:Lightify-test01");
        assertTrue(gateway instanceof Bridge);
        assertNotNull(ESHLightRuntime.getInstance().getThing(LIGHT).getHandler());
        // Waits up to 25 rounds of 200 ms, five seconds in all, for the reloaded gateway to come
        // online.
        for (int i = 0; i < 25 && gateway.getStatus() != ThingStatus.ONLINE; i++) {
            Thread.sleep(200);
        }
        assertEquals(ThingStatus.ONLINE, gateway.getStatus());

        // deleting the device removes the thing, removing the thing deletes the device
        VirtualDevice lightDevice = reloaded.getVirtualDevice("OL-a60rgbw_01");
        assertNotNull(ESHLightRuntime.getInstance().getThing(LIGHT));
        // Deleting the virtual device removes its thing from the runtime.
        new ThingDeviceListener(bridge).deviceDeleted(lightDevice);
        assertNull(ESHLightRuntime.getInstance().getThing(LIGHT));
        assertNotNull(reloaded.getVirtualDevice("OL-Lightify-te"));
        gateway.setLabel("Renamed gateway");
        // Deleting the gateway thing removes the virtual device created for it.
        ESHLightRuntime.getInstance().deleteThing(gateway);
        assertNull(reloaded.getVirtualDevice("OL-Lightify-te"));
    }
}
