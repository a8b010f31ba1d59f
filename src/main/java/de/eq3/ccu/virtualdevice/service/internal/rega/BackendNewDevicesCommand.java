/*
 * Deferred command that announces the given device descriptions on this interface to the Rega
 * client through newDevices() when run.
 */
package de.eq3.ccu.virtualdevice.service.internal.rega;

import de.eq3.cbcs.legacy.bidcos.rpc.objects.DeviceDescription;

import java.util.concurrent.LinkedBlockingQueue;

import org.vertx.java.core.json.JsonObject;

public class BackendNewDevicesCommand extends BackendCommand {

  private DeviceDescription[] devices;

  public BackendNewDevicesCommand(IRegaClient regaClient, String interfaceId,
      LinkedBlockingQueue<JsonObject> queue, DeviceDescription[] devices) {
    super(regaClient, interfaceId, queue);
    this.devices = devices;
  }

  /**
   * Unlike BackendUpdateDevicesCommand, this sends the array as given, with no comparison against
   * Rega's listing and no setReadyConfig call.
   */
  @Override
  public void run() {
    // CHECKSTYLE:OFF
    regaClient.newDevices(interfaceId, devices);
    // CHECKSTYLE:ON
  }

}
