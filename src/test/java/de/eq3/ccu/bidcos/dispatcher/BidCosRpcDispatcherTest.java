package de.eq3.ccu.bidcos.dispatcher;

import static de.eq3.ccu.TestFiles.freePort;
import static de.eq3.ccu.TestFiles.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import de.eq3.cbcs.legacy.bidcos.rpc.IBackendApi;
import de.eq3.cbcs.legacy.bidcos.rpc.VertxRpcFactory;
import de.eq3.cbcs.legacy.bidcos.rpc.objects.DeviceDescription;
import de.eq3.cbcs.legacy.communication.rpc.RpcType;
import de.eq3.cbcs.legacy.communication.rpc.internal.rpc.RpcRequest;
import de.eq3.ccu.server.internal.BasicAPIHttpVertxHandler;
import de.eq3.ccu.server.internal.Constants;
import de.eq3.ccu.server.internal.RpcMessageHandler;

import java.io.File;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.vertx.java.core.Vertx;
import org.vertx.java.core.VertxFactory;
import org.vertx.java.core.http.RouteMatcher;

import standin.InterfaceDaemonStandIn;
import standin.RpcStandInServer;

public class BidCosRpcDispatcherTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Shared by the daemon's registration hook and the dispatcher's event listener; entries read
     * as "init URL interface" or "event interface address key=value".
     */
    private final BlockingQueue<String> received = new LinkedBlockingQueue<String>();
    private InterfaceDaemonStandIn daemon;
    private String daemonUrl;
    private String bidcosUrl;



    @Before
    public void startDaemon() throws Exception {
        // One device with one channel whose POWER value starts at 0.0.
        File devices = write(folder, "devices.txt", "MTR0000001 POWERMETER-DEVICE\nMTR0000001:1 POWERMETER POWER=0.0\n");
        // The subclass records each callback registration after the daemon has stored it.
        daemon = new InterfaceDaemonStandIn(devices.getPath()) {
            @Override
            public synchronized void registerCallback(String callbackUrl, String interfaceId) {
                super.registerCallback(callbackUrl, interfaceId);
                received.add("init " + callbackUrl + " " + interfaceId);
            }
        };
        int port = freePort();
        RpcStandInServer.serve(port, daemon, Constants.ISO_8859_1);
        daemonUrl = "http://127.0.0.1:" + port + "/";
    }

    /** The dispatcher served on /bidcos as HMServer serves it. */
    private BidCosRpcDispatcher serveDispatcher(String interfacesList) throws Exception {
        // Each line of the interfaces file maps an interface id to its daemon URL; an empty list
        // gives a dispatcher with no interfaces.
        BidCosRpcDispatcher dispatcher = new BidCosRpcDispatcher(write(folder, "interfaces.properties", interfacesList).getPath(), Constants.ISO_8859_1);
        dispatcher.addEventListener(new IBidCosEventListener() {
            public void event(String interfaceId, String address, String valueKey, Object value) {
                received.add("event " + interfaceId + " " + address + " " + valueKey + "=" + value);
            }
        });
        Vertx vertx = VertxFactory.newVertx();
        // Consumes the bidcos event bus queue and hands decoded calls to this dispatcher; the HTTP
        // route below posts into the same queue.
        new RpcMessageHandler(vertx, Constants.ISO_8859_1, dispatcher, Constants.QUEUE_EVENTBUS_BIDCOS);
        RouteMatcher routes = new RouteMatcher();
        routes.all(Constants.BIDCOS_CONTEXT, new BasicAPIHttpVertxHandler(vertx, Constants.QUEUE_EVENTBUS_BIDCOS));
        int port = freePort();
        vertx.createHttpServer().requestHandler(routes).listen(port, "127.0.0.1");
        // Listening is asynchronous, so the pause gives the server time to bind before the URL is
        // handed out.
        Thread.sleep(200);
        bidcosUrl = "http://127.0.0.1:" + port + Constants.BIDCOS_CONTEXT;
        return dispatcher;
    }

    private String next() throws InterruptedException {
        return received.poll(5, TimeUnit.SECONDS);
    }

    @Test
    public void registersAtTheInterfaceAndReceivesItsEvents() throws Exception {
        BidCosRpcDispatcher dispatcher = serveDispatcher("RF=" + daemonUrl + "\n");
        // Fills the cache from each listed interface, then registers the bidcos URL there as the
        // callback; the daemon reports that registration with the id RF.
        dispatcher.initBidCosCache();
        dispatcher.registerClients(bidcosUrl);

        assertEquals("init " + bidcosUrl + " RF", next());
        assertEquals("POWERMETER", dispatcher.getDeviceDescription("MTR0000001:1").getType());
        assertNotNull(dispatcher.getValuesDescription("MTR0000001:1").get("POWER"));

        // A value change at the daemon travels back through the registered callback to the
        // listener.
        daemon.setValue("MTR0000001:1", "POWER", 42.5);
        assertEquals("event RF MTR0000001:1 POWER=42.5", next());
    }

    @Test
    public void callbacksOnBidcosReachTheListenersAndTheCache() throws Exception {
        BidCosRpcDispatcher dispatcher = serveDispatcher("");
        // With no interfaces configured, this client takes the daemon's part and calls the
        // dispatcher's callbacks directly over XML-RPC.
        IBackendApi callbacks = VertxRpcFactory.httpClient(RpcType.XmlRpc, IBackendApi.class, bidcosUrl, Constants.ISO_8859_1);

        callbacks.event("RF", "SW00000001:1", "STATE", true);
        assertEquals("event RF SW00000001:1 STATE=true", next());
        // Both calls in the multicall reach the listener in their given order.
        callbacks.multicall(new RpcRequest[] { new RpcRequest(null, "event", "RF", "A:1", "LEVEL", 0.5),
                new RpcRequest(null, "event", "RF", "A:1", "LEVEL", 1.0) });
        assertEquals("event RF A:1 LEVEL=0.5", next());
        assertEquals("event RF A:1 LEVEL=1.0", next());

        DeviceDescription added = new DeviceDescription();
        added.setAddress("NEW0000001");
        added.setType("SWITCH-DEVICE");
        callbacks.newDevices("RF", new DeviceDescription[] { added });
        // A device announced through newDevices is then listed back for the same interface.
        assertEquals(added, callbacks.listDevices("RF")[0]);
        callbacks.deleteDevices("RF", new String[] { "NEW0000001" });
        assertNull(dispatcher.getDeviceDescription("NEW0000001"));
    }

    @Test
    public void anUnreachableInterfaceDoesNotKeepTheOthersFromRegistering() throws Exception {
        // The first interface points at a free port with nothing listening; the RF interface after
        // it must still register and fill the cache.
        BidCosRpcDispatcher dispatcher = serveDispatcher("DEAD=http://127.0.0.1:" + freePort() + "/\nRF=" + daemonUrl + "\n");
        dispatcher.initBidCosCache();
        dispatcher.registerClients(bidcosUrl);

        assertEquals("init " + bidcosUrl + " RF", next());
        assertNotNull(dispatcher.getDeviceDescription("MTR0000001"));
    }
}
