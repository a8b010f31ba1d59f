/*
 * Base for deferred backend calls: each subclass stores the arguments of one regaClient call and
 * makes that call in run(). Shareable lets instances sit in a Vert.x shared map, where
 * BackendWorker finds them by the id given under COMMAND_ID.
 */
package de.eq3.ccu.virtualdevice.service.internal.rega;

import java.util.concurrent.LinkedBlockingQueue;

import org.vertx.java.core.json.JsonObject;
import org.vertx.java.core.shareddata.Shareable;

public abstract class BackendCommand implements Shareable {

  String interfaceId;

  LinkedBlockingQueue<JsonObject> queue;

  IRegaClient regaClient;

  public static final String COMMAND_ID = "COMMAND_ID";

  public BackendCommand(IRegaClient regaClient, String interfaceId, LinkedBlockingQueue<JsonObject> queue) {
    this.regaClient = regaClient;
    this.interfaceId = interfaceId;
    this.queue = queue;
  }

  public abstract void run();

}
