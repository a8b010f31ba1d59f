/*
 * Deferred command that reports one value change, given by address, value_key and value, for this
 * interface to the Rega client through event() when run.
 */
package de.eq3.ccu.virtualdevice.service.internal.rega;

import java.util.concurrent.LinkedBlockingQueue;

import org.vertx.java.core.json.JsonObject;

public class BackendEventCommand extends BackendCommand {

  private String address;

  private String value_key;

  /**
   * Kept as Object so a value of any type can be forwarded to event() unchanged.
   */
  private Object value;

  public BackendEventCommand(IRegaClient regaClient, String interfaceId,
      LinkedBlockingQueue<JsonObject> queue, String address, String value_key, Object value) {
    super(regaClient, interfaceId, queue);
    this.address = address;
    this.value_key = value_key;
    this.value = value;
  }

  @Override
  public void run() {
    // CHECKSTYLE:OFF
    regaClient.event(interfaceId, address, value_key, value);
    // CHECKSTYLE:ON
  }
}
