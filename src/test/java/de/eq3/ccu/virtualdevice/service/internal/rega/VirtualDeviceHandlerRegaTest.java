/*
 * Serves a VirtualDeviceHandlerRega through an RpcMessageHandler and an HTTP server at path
 * /groups. A RecordingRegaClient plays the logic layer. setUp creates two virtual devices before
 * any callback is registered, so registering pushes both at once. The tests check the newDevices
 * and setReadyConfig order, a setValue echoed back as an event, deletion, and a second handler on
 * the same handler file that pushes only what the logic layer lacks. Asking for an unknown address
 * must fail.
 */
package de.eq3.ccu.virtualdevice.service.internal.rega;

import static de.eq3.ccu.TestFiles.freePort;
import static de.eq3.ccu.TestFiles.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.eq3.cbcs.legacy.bidcos.rpc.VertxRpcFactory;
import de.eq3.cbcs.legacy.bidcos.rpc.objects.DeviceDescription;
import de.eq3.cbcs.legacy.communication.rpc.RpcException;
import de.eq3.cbcs.legacy.communication.rpc.RpcStruct;
import de.eq3.cbcs.legacy.communication.rpc.RpcType;
import de.eq3.cbcs.vertx.management.VertxManager;
import de.eq3.ccu.server.internal.BasicAPIHttpVertxHandler;
import de.eq3.ccu.server.internal.Constants;
import de.eq3.ccu.server.internal.HMServerConfiguration;
import de.eq3.ccu.server.internal.RpcMessageHandler;
import de.eq3.ccu.virtualdevice.service.VirtualChannelFactory;
import de.eq3.ccu.virtualdevice.service.VirtualDeviceHolder;
import de.eq3.ccu.virtualdevice.service.internal.VirtualChannel;
import de.eq3.ccu.virtualdevice.service.internal.VirtualDevice;
import de.eq3.ccu.virtualdevice.service.utils.VirtualDeviceUtils;

import java.io.File;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.vertx.java.core.Vertx;

import standin.RpcStandInServer;

public class VirtualDeviceHandlerRegaTest {

    /** The logic layer's side: records each callback as a line. */
    public static class RecordingRegaClient implements IRegaClient {
        /**
         * Every callback is recorded here as one line, and expect reads them back.
         */
        final BlockingQueue<String> calls = new LinkedBlockingQueue<String>();
        /**
         * Devices by address in sorted order; listDevices answers with them, and a test removes
         * entries to make the logic layer appear to lack a device.
         */
        final Map<String, DeviceDescription> known = new TreeMap<String, DeviceDescription>();

        /**
         * Synchronized with newDevices because both touch known. The other callbacks only add to
         * the thread-safe queue.
         */
        public synchronized DeviceDescription[] listDevices(String interfaceId) {
            calls.add("listDevices " + interfaceId);
            return known.values().toArray(new DeviceDescription[0]);
        }

        public synchronized void newDevices(String interfaceId, DeviceDescription[] descriptions) {
            String[] addresses = new String[descriptions.length];
            for (int i = 0; i < descriptions.length; i++) {
                known.put(descriptions[i].getAddress(), descriptions[i]);
                addresses[i] = descriptions[i].getAddress();
            }
            calls.add("newDevices " + interfaceId + " " + Arrays.toString(addresses));
        }

        public void deleteDevices(String interfaceId, String[] addresses) {
            calls.add("deleteDevices " + interfaceId + " " + Arrays.toString(addresses));
        }

        public void event(String interfaceId, String address, String valueKey, Object value) {
            calls.add("event " + interfaceId + " " + address + " " + valueKey + "=" + value);
        }

        public void setReadyConfig(String interfaceId, String address) {
            calls.add("setReadyConfig " + interfaceId + " " + address);
        }

        /**
         * Discards calls until one equals the expected line, and fails after 5 seconds with no
         * call. Skipped calls are gone, so a test must expect calls in the order they arrive.
         */
        public void expect(String call) throws InterruptedException {
            String next;
            do {
                next = calls.poll(5, TimeUnit.SECONDS);
                if (next == null) {
                    fail("no call " + call);
                }
            } while (!next.equals(call));
        }
    }

    static class TestChannelFactory extends VirtualChannelFactory {
        static VirtualChannel createLevelChannel(VirtualDevice device) {
            VirtualChannel channel = new VirtualChannel();
            // The channel gets type TEST-DIM-CH and index 1. Its VALUES paramset starts with LEVEL
            // at 0.0, which setValue changes later.
            channel.setDeviceDescription(createBaseChannelDescription(device, "TEST-DIM-CH", 1));
            RpcStruct values = new RpcStruct();
            values.put("LEVEL", 0.0);
            channel.putParamset("VALUES", values);
            return channel;
        }
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final RecordingRegaClient rega = new RecordingRegaClient();
    private String regaUrl;
    private Vertx vertx;
    private HMServerConfiguration configuration;
    private VirtualDeviceHolder holder;
    private VirtualDeviceHandlerRega handler;
    private IRegaServer groups;


    static VirtualDevice device(String address, String type) {
        VirtualDevice device = new VirtualDevice();
        DeviceDescription description = new DeviceDescription();
        description.setAddress(address);
        description.setType(type);
        device.setDeviceDescription(description);
        // In the expected address lists each device also has a :0 channel after this step.
        VirtualDeviceUtils.initVirtualDevice(device);
        return device;
    }

    @Before
    public void setUp() throws Exception {
        int regaPort = freePort();
        RpcStandInServer.serve(regaPort, rega, Constants.ISO_8859_1);
        regaUrl = "http://127.0.0.1:" + regaPort + "/";

        // The handler file lives in the temporary folder, and the restart test reads it again
        // through the same configuration.
        File properties = write(folder, "hmserver.properties", Constants.PROP_HANDLER_FILE_PATH + "=" + new File(folder.getRoot(), "handlers").getPath());
        configuration = new HMServerConfiguration(properties.getPath());

        VertxManager vertxManager = new VertxManager();
        // BackendWorker is staged, one instance on the thread pool, before performDeployments. The
        // handler is built only after the deployments.
        vertxManager.stage("de.eq3.ccu.virtualdevice.service.internal.rega.BackendWorker", 1, VertxManager.THREADPOOL);
        vertx = vertxManager.getVertxInstance();
        vertxManager.performDeployments();

        holder = new VirtualDeviceHolder();
        handler = new VirtualDeviceHandlerRega(configuration, holder, vertx);
        // Exposes the handler on the group queue; the HTTP server below forwards to the same
        // address.
        new RpcMessageHandler(vertx, Constants.ISO_8859_1, handler, Constants.QUEUE_EVENTBUS_GROUP);
        int port = freePort();
        vertx.createHttpServer().requestHandler(new BasicAPIHttpVertxHandler(vertx, Constants.QUEUE_EVENTBUS_GROUP)).listen(port, "127.0.0.1");
        // listen is called without a callback, so a short pause gives the server time to bind
        // before clients use it.
        Thread.sleep(200);
        groups = VertxRpcFactory.httpClient(RpcType.XmlRpc, IRegaServer.class, "http://127.0.0.1:" + port + "/groups", Constants.ISO_8859_1);

        VirtualDevice dimmer = device("VIR0000001", "TEST-DIM");
        dimmer.getChannels().add(TestChannelFactory.createLevelChannel(dimmer));
        dimmer.setChannels(dimmer.getChannels());
        // The plain device is created first. newDevices lists devices in creation order, so
        // VIR0000002 comes before VIR0000001.
        handler.createVirtualDevice(device("VIR0000002", "TEST-PLAIN"));
        handler.createVirtualDevice(dimmer);
    }

    @Test
    public void initPushesTheDevicesAndSetValueComesBackAsEvent() throws Exception {
        groups.registerCallback(regaUrl, "TestIf");
        rega.expect("newDevices TestIf [VIR0000002, VIR0000002:0, VIR0000001, VIR0000001:0, VIR0000001:1]");
        rega.expect("setReadyConfig TestIf VIR0000002");
        rega.expect("setReadyConfig TestIf VIR0000001");

        // The new value must come back to the registered logic layer as an event.
        groups.setValue("VIR0000001:1", "LEVEL", 0.5);
        rega.expect("event TestIf VIR0000001:1 LEVEL=0.5");
        assertEquals(0.5, groups.getValue("VIR0000001:1", "LEVEL"));
        // The plain device's channel :0 has no MASTER parameters.
        assertTrue(groups.getParamsetDescription("VIR0000002:0", "MASTER").isEmpty());

        handler.deleteVirtualDevice("VIR0000002");
        rega.expect("deleteDevices TestIf [VIR0000002, VIR0000002:0]");
        // Deleting VIR0000002 removes it and its :0 channel, so 3 of the 5 addresses remain.
        assertEquals(3, groups.listDevices().length);
    }

    @Test
    public void aHandlerOnTheSameHandlerFilePushesAgain() throws Exception {
        groups.registerCallback(regaUrl, "TestIf");
        // setReadyConfig for VIR0000001 comes after newDevices, so by now known holds all 5
        // addresses. Removing one makes the logic layer lack VIR0000001:1.
        rega.expect("setReadyConfig TestIf VIR0000001");
        rega.known.remove("VIR0000001:1");

        // A new handler on the same configuration and holder reads the registered callback from
        // the handler file. It asks the logic layer for its devices and pushes only the missing
        // channel.
        VirtualDeviceHandlerRega restarted = new VirtualDeviceHandlerRega(configuration, holder, vertx);
        restarted.initFromHandlerFile();

        rega.expect("listDevices TestIf");
        rega.expect("newDevices TestIf [VIR0000001:1]");
    }

    @Test
    public void valueOfAnUnknownAddressAnswersAFault() {
        try {
            // NOSUCH:1 was never created, so the call must come back as a fault naming the
            // address.
            groups.getValue("NOSUCH:1", "LEVEL");
            fail();
        } catch (RpcException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("Unknown device NOSUCH:1"));
        }
    }
}
