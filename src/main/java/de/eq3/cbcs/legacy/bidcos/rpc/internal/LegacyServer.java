/*
 * start opens the HTTP server and subscribes handle to "backend.notification.hmip". handle reads
 * the notification type through BaseNotificationDTO and reshapes the body for six types. Any other
 * type is dropped. toClients then stamps each copy with an INTERFACE_ID taken from the keys of
 * "legacy.clients", so a client registered later only sees notifications sent after it registered.
 */
package de.eq3.cbcs.legacy.bidcos.rpc.internal;

import de.eq3.cbcs.util.core.ServiceProperties;
import de.eq3.cbcs.vertx.contract.WaitForCondition;
import de.eq3.cbcs.vertx.eventbus.dto.notification.BaseNotificationDTO;

import org.vertx.java.core.Handler;
import org.vertx.java.core.eventbus.Message;
import org.vertx.java.core.json.JsonArray;
import org.vertx.java.core.json.JsonObject;
import org.vertx.java.platform.Verticle;

/**
 * The legacy side's HTTP endpoint on the port of setting Legacy.Port, handing each request to
 * "legacy.api", and the bridge that hands each notification a legacy client is told of to
 * "QUEUE_LEGACY_BACKEND_NOTIFICATION", once per registered client.
 */
@WaitForCondition("persistent.data.loaded")
public class LegacyServer extends Verticle implements Handler<Message<JsonObject>> {

    @Override
    public void start() {
        // Port 2010 is the default when Legacy.Port is not set.
        vertx.createHttpServer().requestHandler(new BasicAPIHttpVertxHandler(vertx))
                .listen(ServiceProperties.getInt("Legacy.Port", 2010));
        vertx.eventBus().registerHandler("backend.notification.hmip", this);
    }

    @Override
    public void handle(Message<JsonObject> message) {
        JsonObject notification = message.body();
        BaseNotificationDTO base = new BaseNotificationDTO();
        base.init(notification);
        JsonArray devices = notification.getArray("list.device");
        switch (base.getNotificationType()) {
        case RECEIVED_STATUS_DATA:
        case CENTRAL_DEVICE_COMMAND:
            // Status data and device commands pass through whole with only the type renamed. They
            // are copied so the incoming body stays unchanged.
            toClients(notification.copy().putString("NOTIFICATION_TYPE", "BACKEND_NOTIFICATION"));
            break;
        case DEVICE_INCLUDED:
            // One INCLUDED notification per device in list.device, each carrying only the device
            // ID.
            for (Object device : devices) {
                toClients(new JsonObject().putString("NOTIFICATION_TYPE", "INCLUDED").putString("device.id", ((JsonObject) device).getString("device.id")));
            }
            break;
        case DEVICE_EXCLUDED:
            // EXCLUDED takes the single device.id of the notification itself rather than
            // list.device, wrapped in a one-element array.
            toClients(new JsonObject().putString("NOTIFICATION_TYPE", "EXCLUDED").putArray("NOTIFICATION_DATA",
                    new JsonArray().addString(notification.getString("device.id"))));
            break;
        case DEVICE_REINCLUDED:
            // Unlike inclusion, all reincluded device IDs go out together in one notification.
            JsonArray ids = new JsonArray();
            for (Object device : devices) {
                ids.addString(((JsonObject) device).getString("device.id"));
            }
            toClients(new JsonObject().putString("NOTIFICATION_TYPE", "REINCLUDED").putArray("NOTIFICATION_DATA", ids));
            break;
        case DEVICE_READY_FOR_UPDATE:
            // The device list is passed on as it arrived.
            toClients(new JsonObject().putString("NOTIFICATION_TYPE", "READY_FOR_UPDATE").putArray("NOTIFICATION_DATA", devices));
            break;
        default:
            break;
        }
    }

    private void toClients(JsonObject legacyNotification) {
        // The keys of the shared client map are the interface IDs. Each client gets its own copy,
        // so setting INTERFACE_ID on one does not touch another's message.
        for (Object interfaceId : vertx.sharedData().getMap("legacy.clients").keySet()) {
            vertx.eventBus().send("QUEUE_LEGACY_BACKEND_NOTIFICATION", legacyNotification.copy().putString("INTERFACE_ID", (String) interfaceId));
        }
    }
}
