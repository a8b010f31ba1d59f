package de.eq3.ccu.server.internal;

import de.eq3.lib.util.Eq3Logger;

import org.vertx.java.core.Handler;
import org.vertx.java.core.Vertx;
import org.vertx.java.core.buffer.Buffer;
import org.vertx.java.core.http.HttpServerRequest;
import org.vertx.java.core.json.JsonObject;

/**
 * Forwards the HTTP request data sent to the CCU to the corresponding backend.
 */
public class BasicAPIHttpVertxHandler implements Handler<HttpServerRequest> {
    private static Eq3Logger log = new Eq3Logger(BasicAPIHttpVertxHandler.class);

    private Vertx vertx;
    private final String eventbusAddress;

    public BasicAPIHttpVertxHandler(Vertx vertx, String eventbusAddress) {
        this.vertx = vertx;
        this.eventbusAddress = eventbusAddress;
    }

    /**
     * The request is forwarded only after its complete body has arrived.
     */
    public void handle(HttpServerRequest request) {
        log.debug(request.toString());

        /*
         * The bodyhandler method handles the buffer received in HttpServerRequest
         * and handles it as carrier for the received byte-data.
         */
        request.bodyHandler(new Handler<Buffer>() {
            public void handle(Buffer buffer) {
                JsonObject apiCall = new JsonObject();
				/*
				* putBinary (= Put a Buffer value with the field name) from JsonObject 
				* puts the byte-data from the buffer into the message.
				* (TODO: Why into a JsonObject and not directly sent as message?)
				*/
                apiCall.putBinary("legacy.api.data", buffer.getBytes());
				/*
				* The RpcMessageHandler performs the actions, 
				* the BasicAPIHttpResponseHandler is called when the RpcMessageHandler replies to the message.
				*/
                vertx.eventBus().send(eventbusAddress, apiCall, new BasicAPIHttpResponseHandler(request));
                /* 
                 * (RpcMessageHandler is de.eq3.ccu.server.internal.RpcMessageHandler).
				 * There the body of the message contains a JsonObject with the byte-data of the HttpRequest, 
				 * the fieldName examined is always "legacy.api.data".
				 */
            }
        });
    }
}
