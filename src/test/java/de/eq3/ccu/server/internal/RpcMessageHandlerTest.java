/*
 * Puts a Vert.x HTTP server on a free local port. Its BasicAPIHttpVertxHandler passes requests on
 * over the event bus address "test.rpc" to an RpcMessageHandler that wraps TestService. The tests
 * call the server through an XML-RPC client built from TestClient. They cover a struct argument,
 * an array of DeviceDescription, multicall, and an unknown method, which must come back as a fault
 * rather than a transport error. They also send a truncated raw body and call a port with no
 * server, which must throw RpcIOException.
 */
package de.eq3.ccu.server.internal;

import static de.eq3.ccu.TestFiles.freePort;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.eq3.cbcs.legacy.bidcos.rpc.VertxRpcFactory;
import de.eq3.cbcs.legacy.bidcos.rpc.objects.DeviceDescription;
import de.eq3.cbcs.legacy.communication.rpc.RpcException;
import de.eq3.cbcs.legacy.communication.rpc.RpcIOException;
import de.eq3.cbcs.legacy.communication.rpc.RpcMethod;
import de.eq3.cbcs.legacy.communication.rpc.RpcStruct;
import de.eq3.cbcs.legacy.communication.rpc.RpcType;
import de.eq3.cbcs.legacy.communication.rpc.internal.rpc.RpcRequest;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.vertx.java.core.AsyncResult;
import org.vertx.java.core.Handler;
import org.vertx.java.core.Vertx;
import org.vertx.java.core.VertxFactory;
import org.vertx.java.core.http.HttpServer;

public class RpcMessageHandlerTest {

    /** Wire names as the service declares them: one on its interface, one on its class. */
    public interface DeviceApi {
        /**
         * TestService implements this method without its own annotation, so the server can find
         * the name "test.newDevices" only through the interface.
         */
        @RpcMethod("test.newDevices")
        String newDevices(String interfaceId, DeviceDescription[] descriptions);
    }

    public static class TestService implements DeviceApi {
        public String newDevices(String interfaceId, DeviceDescription[] descriptions) {
            // Reports the array's length plus the second element's type and address, so the reply
            // shows both order and field decoding. For the test's two descriptions the reply is
            // "IF: 2 SWITCH ABC0000002".
            return interfaceId + ": " + descriptions.length + " " + descriptions[1].getType() + " " + descriptions[1].getAddress();
        }

        @RpcMethod("test.putStruct")
        public String putStruct(RpcStruct values) {
            // The client puts 0.5 into the struct, and it must arrive as a Double or this cast
            // fails.
            Double level = (Double) values.get("LEVEL");
            return values.get("NAME") + "=" + level;
        }
    }

    /** The client's view of the same service. */
    public interface TestClient extends DeviceApi {
        @RpcMethod("test.putStruct")
        String putStruct(RpcStruct values);

        /**
         * Each result of a multicall comes back wrapped in a one-element array, as the round-trip
         * test asserts.
         */
        Object[] multicall(RpcRequest[] requests);

        /**
         * TestService has no such method; calling it provokes a fault from the server.
         */
        void missing();
    }

    private static String url;

    @BeforeClass
    public static void startServer() throws Exception {
        Vertx vertx = VertxFactory.newVertx();
        // Registered on "test.rpc", the same address the HTTP handler below sends requests to.
        new RpcMessageHandler(vertx, "ISO-8859-1", new TestService(), "test.rpc");
        int port = freePort();
        final CountDownLatch listening = new CountDownLatch(1);
        vertx.createHttpServer().requestHandler(new BasicAPIHttpVertxHandler(vertx, "test.rpc"))
                .listen(port, "127.0.0.1", new Handler<AsyncResult<HttpServer>>() {
                    public void handle(AsyncResult<HttpServer> result) {
                        listening.countDown();
                    }
                });
        // url is set only after the listen callback has fired, so every test finds the server
        // bound.
        assertTrue(listening.await(5, TimeUnit.SECONDS));
        url = "http://127.0.0.1:" + port + "/";
    }


    private static DeviceDescription description(String type, String address) {
        DeviceDescription description = new DeviceDescription();
        description.setType(type);
        description.setAddress(address);
        // Each description gets one child, its address plus ":1".
        description.setChildren(new String[] { address + ":1" });
        return description;
    }

    private static RpcStruct lamp() {
        RpcStruct values = new RpcStruct();
        // The umlaut and the angle brackets test ISO-8859-1 encoding and XML escaping in both
        // directions.
        values.put("NAME", "lamp \u00e4 <1>");
        values.put("LEVEL", 0.5);
        return values;
    }

    @Test
    public void callsTravelOverHttpToTheServiceAndBack() {
        TestClient client = VertxRpcFactory.httpClient(RpcType.XmlRpc, TestClient.class, url, "ISO-8859-1");
        DeviceDescription[] descriptions = { description("DIMMER", "ABC0000001"), description("SWITCH", "ABC0000002") };

        assertEquals("lamp \u00e4 <1>=0.5", client.putStruct(lamp()));
        assertEquals("IF: 2 SWITCH ABC0000002", client.newDevices("IF", descriptions));

        // Both calls travel in one request. The second carries the same descriptions array, so its
        // reply must match the direct call above.
        Object[] results = client.multicall(new RpcRequest[] { new RpcRequest(null, "test.putStruct", lamp()),
                new RpcRequest(null, "test.newDevices", "IF", descriptions) });
        assertArrayEquals(new Object[] { "lamp \u00e4 <1>=0.5" }, (Object[]) results[0]);
        assertArrayEquals(new Object[] { "IF: 2 SWITCH ABC0000002" }, (Object[]) results[1]);
    }

    @Test
    public void unknownMethodAnswersAFault() {
        TestClient client = VertxRpcFactory.httpClient(RpcType.XmlRpc, TestClient.class, url, "ISO-8859-1");
        try {
            client.missing();
            fail();
        } catch (RpcIOException e) {
            // An RpcIOException here would mean the call never reached the server. The test wants
            // the server's fault instead.
            fail("reached the server, so no transport failure: " + e);
        } catch (RpcException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("Unknown method missing"));
        }
    }

    @Test(expected = RpcIOException.class)
    public void clientOfAClosedPortThrowsRpcIOException() throws Exception {
        // No server is started on this port, so the connection cannot be made and the client must
        // throw RpcIOException.
        VertxRpcFactory.httpClient(RpcType.XmlRpc, TestClient.class, "http://127.0.0.1:" + freePort() + "/", "UTF-8").missing();
    }

    @Test
    public void malformedBodyIsAnsweredWithAFault() throws Exception {
        // Uses plain HttpURLConnection so the body can be sent unparsed, bypassing the RPC client.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setReadTimeout(5000);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        // The body stops inside methodName and is not well-formed XML.
        connection.getOutputStream().write("<methodCall><methodName>test.putStruct".getBytes("ISO-8859-1"));
        // getInputStream throws on an HTTP error status, so reading here means the fault came back
        // as a normal XML-RPC reply.
        try (InputStream in = connection.getInputStream()) {
            String reply = new String(in.readAllBytes(), "ISO-8859-1");
            assertTrue(reply, reply.contains("<fault>") && reply.contains("Malformed"));
        }
    }
}
