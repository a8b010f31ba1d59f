package de.eq3.ccu.groupdevice.service;

import static de.eq3.ccu.TestFiles.freePort;
import static de.eq3.ccu.TestFiles.write;
import static org.junit.Assert.assertEquals;

import de.eq3.cbcs.legacy.bidcos.rpc.VertxRpcFactory;
import de.eq3.cbcs.legacy.communication.rpc.RpcType;
import de.eq3.cbcs.vertx.management.VertxManager;
import de.eq3.ccu.bidcos.dispatcher.BidCosRpcDispatcher;
import de.eq3.ccu.server.internal.BasicAPIHttpVertxHandler;
import de.eq3.ccu.server.internal.Constants;
import de.eq3.ccu.server.internal.HMServerConfiguration;
import de.eq3.ccu.server.internal.HMServerRouteMatcher;
import de.eq3.ccu.server.internal.RpcMessageHandler;
import de.eq3.ccu.virtualdevice.service.VirtualDeviceHolder;
import de.eq3.ccu.virtualdevice.service.internal.rega.IRegaServer;
import de.eq3.ccu.virtualdevice.service.internal.rega.VirtualDeviceHandlerRega;
import de.eq3.ccu.virtualdevice.service.internal.rega.VirtualDeviceHandlerRegaTest.RecordingRegaClient;
import de.eq3.lib.groupadministration.GroupAdministrationService;
import de.eq3.lib.groupadministration.GroupPersistanceProviderFileSystem;
import de.eq3.lib.groupadministration.PersistentGroup;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.vertx.java.core.Vertx;

import standin.InterfaceDaemonStandIn;
import standin.RpcStandInServer;

/**
 * The group parts joined as HMServer joins them, with an interface daemon and a logic layer.
 */
public class GroupAdministrationTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final RecordingRegaClient rega = new RecordingRegaClient();
    /**
     * Member value changes recorded by the daemon as "address valueKey=value", in call order.
     */
    private final BlockingQueue<String> memberValues = new LinkedBlockingQueue<String>();
    private InterfaceDaemonStandIn daemon;
    private String serverUrl;
    private File groupsFile;
    private String definitionsPath;



    @Before
    public void startServer() throws Exception {
        // Two dimmer channels and one switch channel, so a dimmer group has two suitable members
        // and the switch is left out.
        daemon = new InterfaceDaemonStandIn(write(folder, "devices.txt", "DIM0000001 DIMMER-DEVICE\nDIM0000001:1 DIMMER LEVEL=0.0\n"
                + "DIM0000002 DIMMER-DEVICE\nDIM0000002:1 DIMMER LEVEL=0.0\nSW00000001 SWITCH-DEVICE\nSW00000001:1 SWITCH STATE=false\n").getPath()) {
            @Override
            public synchronized void setValue(String address, String valueKey, Object value) {
                super.setValue(address, valueKey, value);
                memberValues.add(address + " " + valueKey + "=" + value);
            }
        };
        int daemonPort = freePort();
        RpcStandInServer.serve(daemonPort, daemon, Constants.ISO_8859_1);
        int regaPort = freePort();
        RpcStandInServer.serve(regaPort, rega, Constants.ISO_8859_1);
        // Only the path is fixed here; the persistence provider writes and reads the groups there.
        groupsFile = new File(folder.getRoot(), "groups.gson");
        // One definition: a dimmer group whose virtual device type is VIR-DIMMER-GROUP and whose
        // members must have the type DIMMER.
        definitionsPath = write(folder, "groupdefinitions.xml", "<groupDefinitions><groupDefinition groupType=\"DIMMER_GROUP\" virtualDeviceType=\"VIR-DIMMER-GROUP\">"
                + "<memberType>DIMMER</memberType></groupDefinition></groupDefinitions>").getPath();

        VertxManager vertxManager = new VertxManager();
        // Both workers are staged by class name and deployed together on the manager's Vert.x
        // instance.
        vertxManager.stage("de.eq3.ccu.virtualdevice.service.internal.rega.BackendWorker", 1, VertxManager.THREADPOOL);
        vertxManager.stage("de.eq3.ccu.server.internal.GroupRequestWorker", 1, VertxManager.THREADPOOL);
        Vertx vertx = vertxManager.getVertxInstance();
        vertxManager.performDeployments();

        BidCosRpcDispatcher dispatcher = new BidCosRpcDispatcher(write(folder, "interfaces.properties", "RF=http://127.0.0.1:" + daemonPort + "/").getPath(),
                Constants.ISO_8859_1);
        dispatcher.initBidCosCache();
        VirtualDeviceHolder holder = new VirtualDeviceHolder();
        File properties = write(folder, "hmserver.properties", Constants.PROP_HANDLER_FILE_PATH + "=" + new File(folder.getRoot(), "handlers").getPath());
        // This local rega is the virtual device handler and hides the recording client field for
        // the rest of the method; the RPC handler bound to the group queue uses this local.
        VirtualDeviceHandlerRega rega = new VirtualDeviceHandlerRega(new HMServerConfiguration(properties.getPath()), holder, vertx);
        GroupAdministrationService service = GroupAdministrationService.getInstance();
        // Each component is created after the ones it is handed, so the construction order follows
        // the dependencies.
        GroupDeviceDispatcher groupDeviceDispatcher = new GroupDeviceDispatcher(dispatcher, service);
        holder.addEventListener(groupDeviceDispatcher);
        GroupDeviceHandler groupDeviceHandler = new GroupDeviceHandler(dispatcher, rega, groupDeviceDispatcher, holder);
        BidCosDeviceEventHandler eventHandler = new BidCosDeviceEventHandler(service, holder, groupDeviceHandler);
        eventHandler.startListen(dispatcher);
        groupDeviceHandler.addBidCosEventListener(eventHandler);
        // init runs last because it takes the group device handler and the BidCos-backed member
        // provider built above; getInstance returns one shared service, so each setup replaces its
        // collaborators.
        service.init(new GroupPersistanceProviderFileSystem(groupsFile.getPath()), groupDeviceHandler, new BidCosGroupMemberProvider(dispatcher),
                new BidCosGroupDefinitionProvider(definitionsPath));

        HMServerRouteMatcher routes = new HMServerRouteMatcher(vertx);
        routes.all(Constants.BIDCOS_CONTEXT, new BasicAPIHttpVertxHandler(vertx, Constants.QUEUE_EVENTBUS_BIDCOS));
        // Both contexts forward requests onto separate event bus queues; the two RpcMessageHandler
        // objects below consume them for the dispatcher and the virtual device handler.
        routes.all(Constants.GROUP_CONTEXT, new BasicAPIHttpVertxHandler(vertx, Constants.QUEUE_EVENTBUS_GROUP));
        new RpcMessageHandler(vertx, Constants.ISO_8859_1, dispatcher, Constants.QUEUE_EVENTBUS_BIDCOS);
        new RpcMessageHandler(vertx, Constants.ISO_8859_1, rega, Constants.QUEUE_EVENTBUS_GROUP);
        int port = freePort();
        vertx.createHttpServer().requestHandler(routes).listen(port, "127.0.0.1");
        // Lets the asynchronous listen bind before the URLs are used.
        Thread.sleep(200);
        serverUrl = "http://127.0.0.1:" + port;
        dispatcher.registerClients(serverUrl + Constants.BIDCOS_CONTEXT);
        groups().registerCallback("http://127.0.0.1:" + regaPort + "/", "TestIf");
    }

    private IRegaServer groups() {
        return VertxRpcFactory.httpClient(RpcType.XmlRpc, IRegaServer.class, serverUrl + Constants.GROUP_CONTEXT, Constants.ISO_8859_1);
    }

    /**
     * Posts a UTF-8 body and returns the response body; a read gives up after five seconds.
     */
    private String post(String path, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl + path).openConnection();
        connection.setReadTimeout(5000);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Discards recorded values until the given one appears and fails if five seconds pass without
     * a new entry, so expected values must arrive in the order they are checked.
     */
    private void expectMemberValue(String value) throws InterruptedException {
        String next;
        do {
            next = memberValues.poll(5, TimeUnit.SECONDS);
            assertEquals(value != null, next != null);
        } while (!next.equals(value));
    }

    @Test
    public void aGroupDeviceOperatesItsMembersAndFollowsThem() throws Exception {
        String created = post(Constants.JPAGES_GROUP_CREATE_PATH + "?sid=s1", "{\"name\":\"Living room\",\"groupType\":{\"name\":\"DIMMER_GROUP\"},"
                + "\"groupMembers\":[{\"address\":\"DIM0000001:1\"},{\"address\":\"DIM0000002:1\"}]}");
        // The first group gets the id 1 and the device address GRP0000001.
        assertEquals(true, created.contains("\"id\":1") && created.contains("GRP0000001"));
        // The group device is announced with its device address and channels 0 and 1.
        rega.expect("newDevices TestIf [GRP0000001, GRP0000001:0, GRP0000001:1]");

        // Setting the group channel's level sets the same level on each member, first DIM0000001:1
        // and then DIM0000002:1.
        groups().setValue("GRP0000001:1", "LEVEL", 0.7);
        expectMemberValue("DIM0000001:1 LEVEL=0.7");
        expectMemberValue("DIM0000002:1 LEVEL=0.7");

        // A change at one member is passed to the group: the logic layer gets an event, and the
        // group's value reads back as that member's 0.3.
        daemon.setValue("DIM0000002:1", "LEVEL", 0.3);
        rega.expect("event TestIf GRP0000001:1 LEVEL=0.3");
        assertEquals(0.3, groups().getValue("GRP0000001:1", "LEVEL"));

        // Reading the groups file with a new provider shows that the group was stored with its
        // name and its members in the given order.
        List<PersistentGroup> stored = new GroupPersistanceProviderFileSystem(groupsFile.getPath()).load();
        assertEquals("Living room", stored.get(0).getName());
        assertEquals("DIM0000002:1", stored.get(0).getGroupMembers().get(1).getAddress());

        // Deletion by id announces the removal of the same three addresses and leaves an empty
        // list.
        post(Constants.JPAGES_GROUP_DELETE_PATH + "?sid=s1", "{\"id\":1}");
        rega.expect("deleteDevices TestIf [GRP0000001, GRP0000001:0, GRP0000001:1]");
        assertEquals("[]", post(Constants.JPAGES_GROUP_LIST_PATH + "?sid=s1", ""));
    }

    @Test
    public void requestsAnswerTheErrorCodes() throws Exception {
        // Only the two dimmer channels are suitable for a dimmer group; the switch channel is not
        // listed.
        assertEquals("[{\"address\":\"DIM0000001:1\",\"type\":\"DIMMER\"},{\"address\":\"DIM0000002:1\",\"type\":\"DIMMER\"}]",
                post(Constants.JPAGES_GROUP_SUITABLE_GROUP_MEMBERS_PATH + "?sid=s1", "{\"groupType\":{\"name\":\"DIMMER_GROUP\"}}"));
        // Without a sid parameter, the list request answers 42 instead of a list.
        assertEquals("42", post(Constants.JPAGES_GROUP_LIST_PATH, ""));

        // Re-initialises the shared service with no handler, no member provider and a definitions
        // file that does not exist.
        GroupAdministrationService.getInstance().init(new GroupPersistanceProviderFileSystem(groupsFile.getPath()), null, null,
                new BidCosGroupDefinitionProvider(new File(folder.getRoot(), "none.xml").getPath()));
        // The possible-groups request then answers 44.
        assertEquals("44", post(Constants.JPAGES_GROUP_LIST_POSSIBLE_GROUPS_PATH + "?sid=s1", ""));
    }
}
