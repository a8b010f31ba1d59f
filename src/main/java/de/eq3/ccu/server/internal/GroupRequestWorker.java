/*
 * An event-bus verticle that answers group requests. Each message body carries COMMAND, SID and
 * BODY, which go to a single GroupAdministrationController built in start, and the controller's
 * answer becomes the reply. start must run before any message arrives, because it creates the
 * controller and only then registers the address.
 */
package de.eq3.ccu.server.internal;

import de.eq3.ccu.groupadministration.http.service.GroupAdministrationController;
import de.eq3.lib.groupadministration.GroupAdministrationService;
import de.eq3.lib.util.Eq3Logger;

import java.io.IOException;

import org.vertx.java.core.Handler;
import org.vertx.java.core.eventbus.Message;
import org.vertx.java.core.json.JsonObject;
import org.vertx.java.platform.Verticle;

/**
 * Answers the group requests that GroupRequestHandle sends ({COMMAND, SID, BODY}) with the
 * answer of the GroupAdministrationController.
 */
public class GroupRequestWorker extends Verticle implements Handler<Message<JsonObject>> {
    private static Eq3Logger log = new Eq3Logger(GroupRequestWorker.class);

    private GroupAdministrationController controller;

    @Override
    public void start() {
        controller = new GroupAdministrationController(GroupAdministrationService.getInstance());
        // Registration comes after the controller is created, so handle never runs with a null
        // controller.
        vertx.eventBus().registerHandler("GROUP_REQUEST_WORKER", this);
    }

    @Override
    public void handle(Message<JsonObject> request) {
        JsonObject body = request.body();
        try {
            request.reply(controller.handle(body.getInteger("COMMAND"), body.getString("SID"), body.getString("BODY")));
        } catch (IOException | RuntimeException e) {
            log.error("Group request failed", e);
            request.reply("error: " + e.getMessage());
        }
    }
}
