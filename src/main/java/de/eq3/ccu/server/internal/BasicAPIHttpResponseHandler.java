/*
 * Writes the binary payload of an event bus reply back to the HTTP request that started the
 * exchange. Each instance is bound to one request, and handle ends and then closes that request's
 * response.
 */
package de.eq3.ccu.server.internal;

import de.eq3.lib.util.Eq3Logger;

import org.vertx.java.core.Handler;
import org.vertx.java.core.buffer.Buffer;
import org.vertx.java.core.eventbus.Message;
import org.vertx.java.core.http.HttpServerRequest;
import org.vertx.java.core.http.HttpServerResponse;
import org.vertx.java.core.json.JsonObject;

/**
 * When the request is handled by the BasicApiHandler it is responded by this one
 */
public class BasicAPIHttpResponseHandler implements Handler<Message<JsonObject>> {
    private static Eq3Logger log = new Eq3Logger(BasicAPIHttpResponseHandler.class);

    private final static byte[] DEFAULT_DATA = new byte[0];

    private final HttpServerRequest request;

    public BasicAPIHttpResponseHandler(HttpServerRequest request) {
        this.request = request;
    }

    @Override
    public void handle(Message<JsonObject> apiResponse) {
        // When the reply has no legacy.api.data field, getBinary returns the empty DEFAULT_DATA,
        // so the caller gets an empty body rather than an error.
        Buffer responseData = new Buffer(apiResponse.body().getBinary("legacy.api.data", DEFAULT_DATA));

		// response back to the caller again
        HttpServerResponse response = request.response();
        response.end(responseData);
        response.close();

        log.debug(request.toString());
    }
}
