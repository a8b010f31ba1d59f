package standin;

import de.eq3.cbcs.legacy.bidcos.rpc.VertxRpcFactory;
import de.eq3.cbcs.legacy.communication.rpc.RpcException;
import de.eq3.cbcs.legacy.communication.rpc.RpcMethod;
import de.eq3.cbcs.legacy.communication.rpc.RpcStruct;
import de.eq3.cbcs.legacy.communication.rpc.RpcType;
import de.eq3.cbcs.legacy.communication.rpc.internal.format.IRequestResponseProcessor;
import de.eq3.cbcs.legacy.communication.rpc.internal.format.xml.XmlRequestResponseProcessor;
import de.eq3.cbcs.legacy.communication.rpc.internal.rpc.AnnotationAwareRpcHandler;
import de.eq3.cbcs.legacy.communication.rpc.internal.rpc.CachedAnnotationAwareReflectiveAccess;
import de.eq3.cbcs.legacy.communication.rpc.internal.rpc.RpcRequest;
import de.eq3.cbcs.legacy.communication.rpc.internal.rpc.RpcResponse;
import de.eq3.ccu.virtualdevice.service.internal.rega.IRegaServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Arrays;

import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in helper, not part of the product: serves the public methods of a service as XML-RPC over
 * HTTP on a port of this machine, with the project's own RPC classes, and turns command-line words
 * into RPC values.
 *
 * As a program, "call URL METHOD ARGS..." calls a method of the interface API (IRegaServer: init,
 * setValue, putParamset, getParamset, getValue, listDevices, ...) at an XML-RPC URL, either
 * HMServer's /groups or an interface daemon, and prints the result; ARGS are read by parseValue,
 * e.g. "call http://127.0.0.1:9292/groups setValue OL-x:1 LEVEL 0.5". Any other METHOD is called
 * with its ARGS as they are read (e.g. the access-point server's legacy "ping me").
 */
public class RpcStandInServer {

    public static void main(String[] args) throws Exception {
        if (args.length < 3 || !args[0].equals("call")) {
            System.out.println("usage: call URL METHOD ARGS...");
            return;
        }
        IRegaServer api = VertxRpcFactory.httpClient(RpcType.XmlRpc, IRegaServer.class, args[1], "ISO-8859-1");
        String[] words = Arrays.copyOfRange(args, 3, args.length);
        CachedAnnotationAwareReflectiveAccess access = new CachedAnnotationAwareReflectiveAccess();
        for (Method method : IRegaServer.class.getMethods()) {
            if (method.getAnnotation(RpcMethod.class).value().equals(args[2]) && method.getParameterCount() == words.length) {
                Object[] params = new Object[words.length];
                for (int i = 0; i < words.length; i++) {
                    params[i] = access.fromRpcValue(parseValue(words[i]), method.getParameterTypes()[i]);
                }
                Object result = method.invoke(api, params);
                System.out.println(result instanceof Object[] ? Arrays.deepToString((Object[]) result) : result);
                return;
            }
        }
        // any other method: its arguments as parseValue reads them
        Object[] params = new Object[words.length];
        for (int i = 0; i < words.length; i++) {
            params[i] = parseValue(words[i]);
        }
        IRequestResponseProcessor format = new XmlRequestResponseProcessor(access);
        HttpURLConnection connection = (HttpURLConnection) new URL(args[1]).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            format.serializeRequest(new RpcRequest(null, args[2], params), out, "ISO-8859-1");
        }
        try (InputStream in = connection.getInputStream()) {
            Object result = format.parseResponse(in, Object.class, "ISO-8859-1");
            System.out.println(result instanceof Object[] ? Arrays.deepToString((Object[]) result) : result);
        }
    }

    public static HttpServer serve(int port, Object service, final String encoding) throws IOException {
        final IRequestResponseProcessor format = new XmlRequestResponseProcessor(new CachedAnnotationAwareReflectiveAccess());
        final AnnotationAwareRpcHandler handler = new AnnotationAwareRpcHandler();
        handler.addService(service);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            RpcResponse response;
            try {
                response = handler.execute(format.parseRequest(handler, exchange.getRequestBody(), encoding));
            } catch (RpcException e) {
                response = new RpcResponse(null, e);
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            format.serializeResponse(response, body, encoding);
            exchange.getResponseHeaders().add("Content-Type", "text/xml");
            exchange.sendResponseHeaders(200, body.size());
            try (OutputStream out = exchange.getResponseBody()) {
                body.writeTo(out);
            }
        });
        server.start();
        return server;
    }

    /**
     * A command-line word as RPC value: true/false, a whole or decimal number, key=value,... as
     * struct, [a;b;...] as array, else the word itself.
     */
    public static Object parseValue(String word) {
        if (word.startsWith("[") && word.endsWith("]")) {
            return Arrays.stream(word.substring(1, word.length() - 1).split(";")).map(RpcStandInServer::parseValue).toArray();
        }
        if (word.equals("true") || word.equals("false")) {
            return Boolean.valueOf(word);
        }
        if (word.matches("-?\\d+")) {
            return Integer.valueOf(word);
        }
        if (word.matches("-?\\d*\\.\\d+")) {
            return Double.valueOf(word);
        }
        if (word.contains("=") && !word.startsWith("rgb(")) {
            RpcStruct struct = new RpcStruct();
            for (String member : word.split(",(?![^(]*\\))")) {
                String[] keyValue = member.split("=", 2);
                struct.put(keyValue[0], parseValue(keyValue[1]));
            }
            return struct;
        }
        return word;
    }
}
