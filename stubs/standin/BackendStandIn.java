package standin;

import de.eq3.cbcs.server.core.LocalServer;
import de.eq3.cbcs.vertx.eventbus.dto.notification.BackendNotificationType;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.vertx.java.core.Vertx;
import org.vertx.java.core.eventbus.Message;
import org.vertx.java.core.json.JsonObject;

/**
 * Stand-in for the backend that commands the access-point server (a server that commands other
 * machines), not part of the product.
 *
 * CONFIG: starts the access-point server with that settings file in this JVM, prints every
 * message on "backend.notification.hmip" as "notification TYPE {json}", and sends each line
 * "ADDRESS {json}" typed on standard input on the event bus.
 */
public class BackendStandIn {

    public static void main(String[] args) throws Exception {
        Vertx vertx = new LocalServer().start(args[0]);
        vertx.eventBus().registerHandler("backend.notification.hmip", (Message<JsonObject> message) -> System.out.println(
                "notification " + BackendNotificationType.getByValue(message.body().getInteger("notification.type", -1)) + " " + message.body().encode()));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            int space = line.indexOf(' ');
            if (space < 0) {
                continue;
            }
            try {
                vertx.eventBus().send(line.substring(0, space), new JsonObject(line.substring(space + 1)));
            } catch (RuntimeException e) {
                System.out.println("not a line ADDRESS {json}: " + e.getMessage());
            }
        }
    }
}
