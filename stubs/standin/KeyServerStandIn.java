package standin;

import de.eq3.cbcs.util.core.ByteArrayUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.vertx.java.core.json.JsonObject;

import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the maker's key server (a server of the maker), not part of the product.
 *
 * PORT [REJECTED_DEVICE_ID...]: plain HTTP on 127.0.0.1:PORT. POST /ccm/gateway takes the JSON
 * request of the access-point server and answers jdEncNWK (16 bytes), jdEncNWKMIC (4) and nonceKS
 * (4), in hex, computed as an HMAC of the request's fields under a key of its own; a request
 * that lacks a field, or for a listed device, is answered with an error.
 */
public class KeyServerStandIn {

    static final List<String> FIELDS = Arrays.asList("accessPointID", "accessPointNonce", "joiningDeviceID", "joiningDeviceNonce",
            "joiningDeviceMIC", "networkKeyEncrypted", "networkKeyMIC");

    public static void main(String[] args) throws IOException {
        serve(Integer.parseInt(args[0]), Arrays.asList(Arrays.copyOfRange(args, 1, args.length)));
        System.out.println("key server on port " + args[0]);
    }

    public static HttpServer serve(int port, final List<String> rejected) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/ccm/gateway", exchange -> {
            String body;
            try (InputStream in = exchange.getRequestBody()) {
                body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            System.out.println("request " + body);
            String reply = answer(new JsonObject(body), rejected).encode();
            System.out.println("reply " + reply);
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        return server;
    }

    static JsonObject answer(JsonObject request, List<String> rejected) {
        StringBuilder fields = new StringBuilder();
        for (String field : FIELDS) {
            String value = request.getString(field);
            if (value == null || value.isEmpty()) {
                return new JsonObject().putString("error", "missing " + field);
            }
            fields.append(value).append('|');
        }
        if (rejected.contains(request.getString("joiningDeviceID"))) {
            return new JsonObject().putString("error", "device rejected");
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec("key server stand-in".getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] mix = mac.doFinal(fields.toString().getBytes(StandardCharsets.UTF_8));
            return new JsonObject().putString("jdEncNWK", ByteArrayUtils.getHexString(Arrays.copyOfRange(mix, 0, 16)))
                    .putString("jdEncNWKMIC", ByteArrayUtils.getHexString(Arrays.copyOfRange(mix, 16, 20)))
                    .putString("nonceKS", ByteArrayUtils.getHexString(Arrays.copyOfRange(mix, 20, 24)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
