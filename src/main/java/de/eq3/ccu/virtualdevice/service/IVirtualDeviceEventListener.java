package de.eq3.ccu.virtualdevice.service;

import de.eq3.ccu.virtualdevice.service.internal.VirtualDevice;

/**
 * Told of what the logic layer does to virtual devices: value changes through the
 * VirtualDeviceHolder, deletions through the VirtualDeviceHandlerRega.
 */
public interface IVirtualDeviceEventListener {

    /**
     * The logic layer set a value of a channel of the device.
     */
    void valueChanged(VirtualDevice device, String address, String valueKey, Object value);

    /**
     * The logic layer deleted the device.
     */
    void deviceDeleted(VirtualDevice device);
}
