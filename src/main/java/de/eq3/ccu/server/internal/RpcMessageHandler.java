/*
 * Serves one service object's RPC methods on an event-bus address. Each message's binary payload
 * is parsed as an XML-RPC request in the configured encoding and executed by an
 * AnnotationAwareRpcHandler that holds only that service. The serialized result is sent back in a
 * JsonObject. Constructing the object registers it, so it receives messages as soon as it exists.
 */
package de.eq3.ccu.server.internal;

import de.eq3.cbcs.legacy.communication.rpc.RpcException;
import de.eq3.cbcs.legacy.communication.rpc.internal.format.IRequestResponseProcessor;
import de.eq3.cbcs.legacy.communication.rpc.internal.format.xml.XmlRequestResponseProcessor;
import de.eq3.cbcs.legacy.communication.rpc.internal.rpc.AnnotationAwareRpcHandler;
import de.eq3.cbcs.legacy.communication.rpc.internal.rpc.CachedAnnotationAwareReflectiveAccess;
import de.eq3.cbcs.legacy.communication.rpc.internal.rpc.RpcResponse;
import de.eq3.lib.util.Eq3Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.vertx.java.core.Handler;
import org.vertx.java.core.Vertx;
import org.vertx.java.core.eventbus.Message;
import org.vertx.java.core.json.JsonObject;

/**
 * Serves the RPC methods of one service on an event-bus address: the XML-RPC call arrives as
 * binary "legacy.api.data" (see BasicAPIHttpVertxHandler), the reply goes back under the same key.
 * A call that cannot be read is answered with a fault.
 */
public class RpcMessageHandler implements Handler<Message<JsonObject>> {
    private static Eq3Logger log = new Eq3Logger(RpcMessageHandler.class);

    private final IRequestResponseProcessor format = new XmlRequestResponseProcessor(new CachedAnnotationAwareReflectiveAccess());
    private final AnnotationAwareRpcHandler handler = new AnnotationAwareRpcHandler();
    private final String encoding;

    public RpcMessageHandler(Vertx vertx, String encoding, Object service, String address) {
        this.encoding = encoding;
        // The service is added before the address is registered, so no message reaches a handler
        // that has no service.
        handler.addService(service);
        vertx.eventBus().registerHandler(address, this);
    }

    @Override
    public void handle(Message<JsonObject> message) {
        JsonObject response = new JsonObject();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            RpcResponse result;
            try {
                result = handler.execute(format.parseRequest(handler,
                        new ByteArrayInputStream(message.body().getBinary("legacy.api.data")), encoding));
            } catch (RpcException e) {
                result = new RpcResponse(null, e);
            }
            format.serializeResponse(result, out, encoding);
            response.putBinary("legacy.api.data", out.toByteArray());
        } catch (IOException e) {
            log.error("Can not handle request " + e.getMessage(), e);
        }
        // Reached both on success and after an IOException, so the sender is answered in those
        // cases.
        message.reply(response);
    }
}
