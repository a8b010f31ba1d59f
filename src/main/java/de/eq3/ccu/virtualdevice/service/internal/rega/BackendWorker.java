/*
 * Vert.x verticle that runs queued backend commands. It listens on the event-bus address
 * HM_BACKEND_WORKER, and each message body names, under COMMAND_ID, an entry in the shared map
 * HM_BACKEND_COMMANDS. A sender must put the command into that map before sending its id.
 */
package de.eq3.ccu.virtualdevice.service.internal.rega;

import de.eq3.lib.util.Eq3Logger;

import org.vertx.java.core.Handler;
import org.vertx.java.core.eventbus.Message;
import org.vertx.java.core.json.JsonObject;
import org.vertx.java.core.shareddata.ConcurrentSharedMap;
import org.vertx.java.platform.Verticle;

public class BackendWorker extends Verticle implements Handler<Message<JsonObject>> {

  private static Eq3Logger log = new Eq3Logger(BackendWorker.class);

  @Override
  public void start() {
    super.start();
    vertx.eventBus().registerHandler("HM_BACKEND_WORKER", this);
  }

  @Override
  public void stop() {
    super.stop();
  }

  @Override
  public void handle(Message<JsonObject> command) {
    ConcurrentSharedMap<String, BackendCommand> commands = vertx.sharedData().getMap(
        "HM_BACKEND_COMMANDS");
    // Using remove rather than get means each stored command runs at most once; an unknown or
    // already consumed id is silently ignored.
    BackendCommand backendCommand = commands.remove(command.body().getString(BackendCommand.COMMAND_ID));
    if (backendCommand != null) {
      log.info("Execute BackendCommand: {}", backendCommand.getClass().getName());
      backendCommand.run();
    }
  }

}
