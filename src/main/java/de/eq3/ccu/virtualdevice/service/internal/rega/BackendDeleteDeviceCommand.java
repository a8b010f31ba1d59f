/*
 * Deferred command that asks the Rega client to delete the given device addresses on this
 * command's interface when run.
 */
package de.eq3.ccu.virtualdevice.service.internal.rega;

import java.util.concurrent.LinkedBlockingQueue;

import org.vertx.java.core.json.JsonObject;

public class BackendDeleteDeviceCommand extends BackendCommand {

  /**
   * Addresses passed unchanged to deleteDevices; the array is kept by reference, not copied.
   */
  private String[] devices;

  public BackendDeleteDeviceCommand(IRegaClient regaClient, String interfaceId,
      LinkedBlockingQueue<JsonObject> queue, String[] devices) {
    super(regaClient, interfaceId, queue);
    this.devices = devices;
  }

  @Override
  public void run() {
    // CHECKSTYLE:OFF
    regaClient.deleteDevices(interfaceId, devices);
    // CHECKSTYLE:ON
  }

}
