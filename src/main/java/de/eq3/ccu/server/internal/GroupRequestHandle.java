/*
 * Turns one HTTP request body into an event bus call to GROUP_REQUEST_WORKER and relays the reply
 * as the response. Each instance serves one response; the session id and command number are fixed
 * at construction and sent together with the body.
 */
package de.eq3.ccu.server.internal;

import de.eq3.lib.util.Eq3Logger;

import org.vertx.java.core.Handler;
import org.vertx.java.core.Vertx;
import org.vertx.java.core.buffer.Buffer;
import org.vertx.java.core.eventbus.Message;
import org.vertx.java.core.http.HttpServerResponse;
import org.vertx.java.core.json.JsonObject;

/**
 * Sends a group request body to the group request worker and writes its reply to the HTTP response.
 */
public class GroupRequestHandle implements Handler<Buffer> {
    private static Eq3Logger log = new Eq3Logger(GroupRequestHandle.class);

    private String sid;
    private int command;

    private final HttpServerResponse response;

    private Vertx vertx;

    public GroupRequestHandle(Vertx vertx, HttpServerResponse response, String sid, int command) {
        this.vertx = vertx;
        this.response = response;
        this.sid = sid;
        this.command = command;
    }

    @Override
    public void handle(Buffer buffer) {
        String body = buffer.toString();

        JsonObject message = new JsonObject();
        // The receiver gets exactly three fields under these names: COMMAND as a number, and SID
        // and BODY as strings.
        message.putNumber("COMMAND", command);
        message.putString("SID", sid);
        message.putString("BODY", body);

        log.debug("send message to GroupRequestWorker");

        // The casts pass the JsonObject as a plain Object and the reply handler as a raw Handler;
        // the reply body is written with toString, so a JsonObject reply goes out as its JSON
        // text, and the response is closed only after it has been ended.
        vertx.eventBus().send("GROUP_REQUEST_WORKER", (Object) message, (Handler) new Handler<Message>() {
            public void handle(Message result) {
                response.end(result.body().toString());
                log.debug("GroupRequestHandle ended");
                response.close();
            }
        });
    }
}
