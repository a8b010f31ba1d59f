/*
 * Turns each HTTP request into an event-bus message for the legacy API. The reply is routed back
 * through a BasicAPIHttpResponseHandler bound to that same request.
 */
package de.eq3.cbcs.legacy.bidcos.rpc.internal;

import org.vertx.java.core.Handler;
import org.vertx.java.core.Vertx;
import org.vertx.java.core.buffer.Buffer;
import org.vertx.java.core.http.HttpServerRequest;
import org.vertx.java.core.json.JsonObject;

/**
 * Forwards HTTP request bodies to the legacy API on the event bus.
 * 
 */
public class BasicAPIHttpVertxHandler implements Handler<HttpServerRequest> {
    private Vertx vertx;
    private final String eventbusAddress;

    public BasicAPIHttpVertxHandler(Vertx vertx) {
	// Defaults to legacy.api, the address LegacyAPIWorker registers on.
	this(vertx, "legacy.api");
    }

    public BasicAPIHttpVertxHandler(Vertx vertx, String eventbusAddress) {
	this.vertx = vertx;
	this.eventbusAddress = eventbusAddress;
    }

    @Override
    public void handle(final HttpServerRequest request) {

	// bodyHandler fires once the whole body has arrived, so the message carries the complete
	// request bytes under legacy.api.data.
	request.bodyHandler(new Handler<Buffer>() {

	    @Override
	    public void handle(Buffer buffer) {
		JsonObject apiCall = new JsonObject();
		apiCall.putBinary("legacy.api.data", buffer.getBytes());
		vertx.eventBus().send(eventbusAddress, apiCall,
			new BasicAPIHttpResponseHandler(request));
	    }
	});

    }
}
