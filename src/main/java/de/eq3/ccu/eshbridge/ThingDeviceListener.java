package de.eq3.ccu.eshbridge;

import de.eq3.ccu.virtualdevice.service.IVirtualDeviceEventListener;
import de.eq3.ccu.virtualdevice.service.internal.VirtualDevice;

/**
 * Deletes the thing behind a light device that the logic layer deleted. Values set on a light
 * device reach the thing through its ThingChannel.
 */
public class ThingDeviceListener implements IVirtualDeviceEventListener {

    private final HmESHBridge bridge;

    public ThingDeviceListener(HmESHBridge bridge) {
        this.bridge = bridge;
    }

    /**
     * Does nothing, so a value set on a device never reaches the bridge through this listener.
     */
    @Override
    public void valueChanged(VirtualDevice device, String address, String valueKey, Object value) {
    }

    @Override
    public void deviceDeleted(VirtualDevice device) {
        // Only a ThingDevice has a thing behind it; any other deleted device is ignored.
        if (device instanceof ThingDevice) {
            bridge.deleteThing(device);
        }
    }
}
