/*
 * Completes an HTTP request with the bytes the legacy API sent back over the event bus; it is the
 * reply half of BasicAPIHttpVertxHandler.
 */
package de.eq3.cbcs.legacy.bidcos.rpc.internal;

import org.vertx.java.core.Handler;
import org.vertx.java.core.buffer.Buffer;
import org.vertx.java.core.eventbus.Message;
import org.vertx.java.core.http.HttpServerRequest;
import org.vertx.java.core.http.HttpServerResponse;
import org.vertx.java.core.json.JsonObject;

/**
 * Writes the legacy API reply back to the HTTP response.
 * 
 */
public class BasicAPIHttpResponseHandler implements
	Handler<Message<JsonObject>> {
    private static final byte[] DEFAULT_DATA = new byte[0];
    private final HttpServerRequest request;

    public BasicAPIHttpResponseHandler(HttpServerRequest request) {
	this.request = request;
    }

    @Override
    public void handle(Message<JsonObject> apiResponse) {
	// A reply without a legacy.api.data field falls back to the empty array, so the response is
	// still ended, with an empty body.
	Buffer responseData = new Buffer(apiResponse.body().getBinary(
		"legacy.api.data", DEFAULT_DATA));

	HttpServerResponse response = request.response();
	response.end(responseData);
    }
}
