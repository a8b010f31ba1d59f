/*
 * Deferred command that calls setReadyConfig on the Rega client for one address on this interface
 * when run.
 */
package de.eq3.ccu.virtualdevice.service.internal.rega;

import java.util.concurrent.LinkedBlockingQueue;

import org.vertx.java.core.json.JsonObject;

public class BackendSetReadyCommand extends BackendCommand {

  /**
   * The single address handed to setReadyConfig.
   */
  private String address;

  public BackendSetReadyCommand(IRegaClient regaClient, String interfaceId,
      LinkedBlockingQueue<JsonObject> queue, String address) {
    super(regaClient, interfaceId, queue);
    this.address = address;
  }

  @Override
  public void run() {
    // CHECKSTYLE:OFF
    regaClient.setReadyConfig(interfaceId, address);
    // CHECKSTYLE:ON
  }
}
