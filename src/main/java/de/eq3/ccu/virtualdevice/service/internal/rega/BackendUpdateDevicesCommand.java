/*
 * Brings Rega's device list for one interface in line with this service's virtual devices. run()
 * reads Rega's current descriptions and deletes every listed address that matches no own device or
 * channel. It then sends newDevices for each own device or channel description that Rega lacks or
 * holds in a differing form, and calls setReadyConfig for each sent description that has children.
 * Both steps compare against the one listing fetched at the start.
 */
package de.eq3.ccu.virtualdevice.service.internal.rega;

import de.eq3.cbcs.legacy.bidcos.rpc.objects.DeviceDescription;
import de.eq3.ccu.virtualdevice.service.internal.VirtualChannel;
import de.eq3.ccu.virtualdevice.service.internal.VirtualDevice;
import de.eq3.lib.util.Eq3Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import org.vertx.java.core.json.JsonObject;

public class BackendUpdateDevicesCommand extends BackendCommand {

  private static Eq3Logger log = new Eq3Logger(BackendUpdateDevicesCommand.class);

  private List<VirtualDevice> virtualDevices;

  public BackendUpdateDevicesCommand(IRegaClient regaClient, String interfaceId,
      LinkedBlockingQueue<JsonObject> queue,
      List<VirtualDevice> virtualDevices) {
    super(regaClient, interfaceId, queue);
    this.virtualDevices = virtualDevices;
  }

  public List<VirtualDevice> getVirtualDevices() {
    return virtualDevices;
  }

  @Override
  public void run() {
    updateDevicesForClient(regaClient, interfaceId, virtualDevices);
  }

  private void updateDevicesForClient(IRegaClient regaClient, String interfaceId, List<VirtualDevice> ownVirtualDevices) {
    DeviceDescription[] deviceDescriptionsOfRega = regaClient.listDevices(interfaceId);
    List<String> devicesToDelete = new ArrayList<String>();
    // A null or empty listing means there is nothing to delete, and the else branch below then
    // sends every own description.
    if (deviceDescriptionsOfRega != null && deviceDescriptionsOfRega.length > 0) {
      for (int i = 0; i < deviceDescriptionsOfRega.length; i++) {
        DeviceDescription deviceDescription = deviceDescriptionsOfRega[i];
        boolean found = false;
        // An address counts as ours if it equals a device address or one of that device's channel
        // addresses. The plain break ends the device loop, and the labelled break leaves both
        // loops from inside the channel loop.
        searchDevices:
        for (VirtualDevice virtualDevice : ownVirtualDevices) {
          if (virtualDevice.getDeviceDescription().getAddress().equals(deviceDescription.getAddress())) {
            found = true;
            break;
          } else {
            for (VirtualChannel virtualChannel : virtualDevice.getChannels()) {
              if (virtualChannel.getDeviceDescription().getAddress().equals(deviceDescription.getAddress())) {
                found = true;
                break searchDevices;
              }
            }
          }
        }
        // Example: Rega lists A, A:1 and B, and we own A with channels A:1 and A:2; only B is
        // collected here.
        if (!found) {
          devicesToDelete.add(deviceDescription.getAddress());
        }
      }
      if (devicesToDelete.size() > 0) {
        log.info("updateDevicesForClient -> {} device addresses will be deleted",
            devicesToDelete.size());
        // toArray fills this exactly sized array, so a single deleteDevices call carries all
        // collected addresses.
        String[] devicesToDeleteArray = new String[devicesToDelete.size()];
        regaClient.deleteDevices(interfaceId, devicesToDelete.toArray(devicesToDeleteArray));
      }
    }
    List<DeviceDescription> devicesToAdd = new ArrayList<DeviceDescription>();
    if (deviceDescriptionsOfRega != null && deviceDescriptionsOfRega.length > 0) {
      for (VirtualDevice virtualDevice : ownVirtualDevices) {
        // Stays false when no Rega entry has the same address, so a missing description is added
        // just like a changed one. When an entry matches, DeviceDescription.equals decides, using
        // the first address match.
        boolean equals = false;
        DeviceDescription description = virtualDevice.getDeviceDescription();
        String deviceAddress = description.getAddress();
        for (DeviceDescription deviceDescription : deviceDescriptionsOfRega) {
          if (deviceAddress.equals(deviceDescription.getAddress())) {
            equals = description.equals(deviceDescription);
            break;
          }
        }
        if (!equals) {
          devicesToAdd.add(description);
        }
        for (VirtualChannel virtualChannel : virtualDevice.getChannels()) {
          equals = false;
          description = virtualChannel.getDeviceDescription();
          deviceAddress = description.getAddress();
          for (DeviceDescription deviceDescription : deviceDescriptionsOfRega) {
            if (deviceAddress.equals(deviceDescription.getAddress())) {
              equals = description.equals(deviceDescription);
              break;
            }
          }
          // Continuing the example: A and A:1 compare equal and are skipped, while A:2 has no Rega
          // entry and is added.
          if (!equals) {
            devicesToAdd.add(description);
          }
        }
      }
    } else {
      // With no usable Rega listing, every device is sent, each followed by all of its channels.
      for (VirtualDevice virtualDevice : ownVirtualDevices) {
        devicesToAdd.add(virtualDevice.getDeviceDescription());
        for (VirtualChannel virtualChannel : virtualDevice.getChannels()) {
          devicesToAdd.add(virtualChannel.getDeviceDescription());
        }
      }
    }
    if (devicesToAdd.size() > 0) {
      log.info("updateDevicesForClient -> {} device addresses will be added",
          devicesToAdd.size());
      // Because toArray fills this array in place, the loop below walks exactly the descriptions
      // just sent.
      DeviceDescription[] devicesToAddArray = new DeviceDescription[devicesToAdd.size()];
      regaClient.newDevices(interfaceId, devicesToAdd.toArray(devicesToAddArray));
      for (DeviceDescription dd : devicesToAddArray) {
        // setReadyConfig is requested only after the whole batch has gone to newDevices, and only
        // for descriptions with a non-empty children array.
        if (dd.getChildren() != null && dd.getChildren().length > 0) {
          log.info("set ready config of " + dd.getAddress());
          regaClient.setReadyConfig(interfaceId, dd.getAddress());
        }
      }
    }
  }
}
