/*
 * Builds client-side proxies for remote XML-RPC servers. Each interface call is serialized as a
 * methodCall, POSTed over a new HttpURLConnection, and the reply is parsed back into the method's
 * return type. All encoding and decoding goes through XmlRequestResponseProcessor, so the wire
 * rules live there, and this class only handles naming and transport.
 */
package de.eq3.cbcs.legacy.bidcos.rpc;

import de.eq3.cbcs.legacy.communication.rpc.RpcIOException;
import de.eq3.cbcs.legacy.communication.rpc.RpcType;
import de.eq3.cbcs.legacy.communication.rpc.internal.format.IRequestResponseProcessor;
import de.eq3.cbcs.legacy.communication.rpc.internal.format.xml.XmlRequestResponseProcessor;
import de.eq3.cbcs.legacy.communication.rpc.internal.rpc.AnnotationAwareRpcHandler;
import de.eq3.cbcs.legacy.communication.rpc.internal.rpc.CachedAnnotationAwareReflectiveAccess;
import de.eq3.cbcs.legacy.communication.rpc.internal.rpc.RpcRequest;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Creates clients of remote RPC servers.
 */
public class VertxRpcFactory {

    /**
     * Limits for opening the connection and for each read of the reply. A call that exceeds either
     * one fails as RpcIOException.
     */
    private static final int CONNECT_TIMEOUT_MILLIS = 5000;
    private static final int READ_TIMEOUT_MILLIS = 30000;

    /**
     * A proxy of the interface whose calls are XML-RPC POSTs to the URL, named as
     * AnnotationAwareRpcHandler names them; a call taking RpcRequest[] goes out as
     * system.multicall. It keeps no state between calls. Failures are thrown unchecked:
     * RpcIOException when the server cannot be reached, RpcSerializationException for an
     * unreadable reply, RpcException for a fault.
     */
    public static <T> T httpClient(RpcType type, final Class<T> api, final String url, final String encoding) {
        // One processor per proxy, used by all of its calls.
        final IRequestResponseProcessor format = new XmlRequestResponseProcessor(new CachedAnnotationAwareReflectiveAccess());
        return api.cast(Proxy.newProxyInstance(api.getClassLoader(), new Class<?>[] { api }, new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args) throws IOException {
                // Methods of Object are answered locally without any request: identity equality,
                // identity hash, and a label of type and URL for everything else, such as
                // toString.
                if (method.getDeclaringClass() == Object.class) {
                    switch (method.getName()) {
                    case "equals":
                        return proxy == args[0];
                    case "hashCode":
                        return System.identityHashCode(proxy);
                    default:
                        return type + " client of " + url;
                    }
                }
                // The proxy machinery passes null args for a method without parameters. An empty
                // array keeps serialization uniform.
                Object[] params = args == null ? new Object[0] : args;
                // Any call whose only argument is an RpcRequest[] is sent as system.multicall,
                // whatever the Java method is called.
                String methodName = params.length == 1 && params[0] instanceof RpcRequest[] ? AnnotationAwareRpcHandler.MULTICALL
                        : AnnotationAwareRpcHandler.getRpcName(api, method);
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                format.serializeRequest(new RpcRequest(null, methodName, params), body, encoding);
                byte[] reply;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(CONNECT_TIMEOUT_MILLIS);
                    connection.setReadTimeout(READ_TIMEOUT_MILLIS);
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Content-Type", "text/xml");
                    connection.setDoOutput(true);
                    connection.getOutputStream().write(body.toByteArray());
                    // Any status outside 200 to 299, e.g. 404 or 500, becomes an IOException so it
                    // is wrapped below like a connection failure.
                    if (connection.getResponseCode() / 100 != 2) {
                        throw new IOException("HTTP status " + connection.getResponseCode());
                    }
                    // try-with-resources closes the stream once the whole reply has been read.
                    try (InputStream in = connection.getInputStream()) {
                        reply = in.readAllBytes();
                    }
                } catch (IOException | IllegalArgumentException e) {
                    // IOException and IllegalArgumentException from the whole exchange end here,
                    // rethrown unchecked with the method name and URL in the message.
                    throw new RpcIOException(methodName + " at " + url + " failed: " + e.getMessage(), e);
                }
                // Parsing happens outside the try, so a fault or an unreadable reply surfaces as
                // RpcException or RpcSerializationException rather than RpcIOException.
                return format.parseResponse(new ByteArrayInputStream(reply), method.getReturnType(), encoding);
            }
        }));
    }
}
