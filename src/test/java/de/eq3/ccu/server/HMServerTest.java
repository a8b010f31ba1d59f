package de.eq3.ccu.server;

import static de.eq3.ccu.TestFiles.freePort;
import static de.eq3.ccu.TestFiles.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.eq3.cbcs.legacy.bidcos.rpc.VertxRpcFactory;
import de.eq3.cbcs.legacy.communication.rpc.RpcType;
import de.eq3.ccu.server.internal.Constants;
import de.eq3.ccu.virtualdevice.service.internal.rega.IRegaServer;
import de.eq3.ccu.virtualdevice.service.internal.rega.VirtualDeviceHandlerRegaTest.RecordingRegaClient;
import de.eq3.lib.groupadministration.GroupDefinition;
import de.eq3.lib.groupadministration.GroupMember;
import de.eq3.lib.groupadministration.GroupPersistanceProviderFileSystem;
import de.eq3.lib.groupadministration.GroupType;
import de.eq3.lib.groupadministration.PersistentGroup;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.InterfaceDaemonStandIn;
import standin.RpcStandInServer;

/**
 * HMServer started as a user starts it, with a configuration file, an interface daemon and a
 * logic layer.
 */
public class HMServerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();



    @Test
    public void startsRegistersAtTheInterfacesAndServesTheLogicLayer() throws Exception {
        // Each registerCallback arrives as "url interfaceId". A blocking queue lets the test wait,
        // with a timeout, for the server to register on its own schedule.
        final BlockingQueue<String> inits = new LinkedBlockingQueue<String>();
        int interfacePort = freePort();
        RpcStandInServer.serve(interfacePort, new InterfaceDaemonStandIn(write(folder, "devices.txt", "DIM0000001 DIMMER-DEVICE\nDIM0000001:1 DIMMER LEVEL=0.0\n").getPath()) {
            @Override
            public synchronized void registerCallback(String callbackUrl, String interfaceId) {
                inits.add(callbackUrl + " " + interfaceId);
            }
        }, Constants.ISO_8859_1);
        // Stands in for the logic layer; its expect method waits for a given callback line.
        RecordingRegaClient rega = new RecordingRegaClient();
        int regaPort = freePort();
        RpcStandInServer.serve(regaPort, rega, Constants.ISO_8859_1);
        String groupsFile = new File(folder.getRoot(), "groups.gson").getPath();
        // Saves group 1 ("Hall", type DIMMER_GROUP) before the start, so the server has a group to
        // publish. The logic layer later receives it as GRP0000001 with channels :0 and :1.
        new GroupPersistanceProviderFileSystem(groupsFile).save(Arrays.asList(new PersistentGroup(1, "Hall",
                new GroupDefinition(new GroupType("DIMMER_GROUP"), Arrays.asList("DIMMER")), Arrays.asList(new GroupMember("DIM0000001:1", "DIMMER")))));
        int port = freePort();
        String root = folder.getRoot().getPath();
        // Both configurations share these settings and differ only in server port and started-file
        // path.
        String settings = Constants.PROP_INTERFACES_LIST_PATH + "=" + write(folder, "interfaces.properties", "RF=http://127.0.0.1:" + interfacePort + "/") + "\n"
                + Constants.PROP_GROUP_DEFINITION_FILE_PATH + "=" + write(folder, "groupdefinitions.xml", "<groupDefinitions><groupDefinition "
                        + "groupType=\"DIMMER_GROUP\" virtualDeviceType=\"VIR-DIMMER-GROUP\"><memberType>DIMMER</memberType></groupDefinition></groupDefinitions>") + "\n"
                + Constants.PROP_GROUP_STORAGE_FILE_PATH + "=" + groupsFile + "\n"
                + Constants.PROP_HANDLER_FILE_PATH + "=" + root + "/handlers\n"
                + Constants.PROP_ESHLIGHT_SMARTHOME_USERDATA + "=" + root + "/eshlight\n";
        File configuration = write(folder, "hmserver.properties", settings + Constants.PROP_HM_SERVER_PORT + "=" + port + "\n"
                + Constants.PROP_STARTED_FILE_PATH + "=" + root + "/started\n");

        // The checks below run only once main has returned, and they wait with timeouts for what
        // the server does afterwards.
        HMServer.main(new String[] { configuration.getPath() });

        // The server registers its own port with path /bidcos, under the ID "RF" taken from the
        // key in interfaces.properties.
        assertEquals("http://127.0.0.1:" + port + "/bidcos RF", inits.poll(5, TimeUnit.SECONDS));
        IRegaServer groups = VertxRpcFactory.httpClient(RpcType.XmlRpc, IRegaServer.class, "http://127.0.0.1:" + port + "/groups",
                Constants.ISO_8859_1);
        // Registering the logic layer is what triggers the newDevices callback expected on the
        // next line.
        groups.registerCallback("http://127.0.0.1:" + regaPort + "/", "LogicIf");
        rega.expect("newDevices LogicIf [GRP0000001, GRP0000001:0, GRP0000001:1]");
        // Checked only after newDevices has arrived, so the server is fully up by then.
        assertEquals(true, new File(root, "started").exists());

        // A path the server does not handle must give HTTP 404.
        HttpURLConnection unknown = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/no/such/page").openConnection();
        assertEquals(404, unknown.getResponseCode());

        // a start that fails on the way ends the process
        File failing = write(folder, "failing.properties", settings + Constants.PROP_HM_SERVER_PORT + "=" + freePort() + "\n"
                + Constants.PROP_STARTED_FILE_PATH + "=" + root + "/no/such/folder/started\n");
        // Runs in a child JVM because the failing start is expected to end its process, which
        // would otherwise take the test runner down with it.
        Process second = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
                HMServer.class.getName(), failing.getPath()).inheritIO().start();
        // waitFor returns false if 30 seconds pass. destroyForcibly then stops a process that
        // hangs, and assertTrue fails before exitValue is read.
        boolean ended = second.waitFor(30, TimeUnit.SECONDS);
        second.destroyForcibly();
        assertTrue(ended);
        assertEquals(1, second.exitValue());
    }
}
