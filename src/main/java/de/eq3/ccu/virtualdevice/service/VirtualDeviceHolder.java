package de.eq3.ccu.virtualdevice.service;

import de.eq3.ccu.virtualdevice.service.internal.VirtualDevice;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The virtual devices of this server by device address, and the listeners told of their value
 * changes.
 */
public class VirtualDeviceHolder {

    /**
     * Insertion order is kept. Adding an address again replaces the device in its old position.
     */
    private final Map<String, VirtualDevice> virtualDevices = new LinkedHashMap<String, VirtualDevice>();

    /**
     * The list is copy-on-write, so fireValueChanged runs without the lock while listeners are
     * added.
     */
    private final List<IVirtualDeviceEventListener> listeners = new CopyOnWriteArrayList<IVirtualDeviceEventListener>();

    public void addEventListener(IVirtualDeviceEventListener listener) {
        listeners.add(listener);
    }

    public synchronized void addVirtualDevice(VirtualDevice virtualDevice) {
        virtualDevices.put(virtualDevice.getDeviceDescription().getAddress(), virtualDevice);
    }

    public synchronized void removeVirtualDevice(VirtualDevice virtualDevice) {
        virtualDevices.remove(virtualDevice.getDeviceDescription().getAddress());
    }

    /**
     * The device with that address, or the device of the channel with that address; null if none.
     */
    public synchronized VirtualDevice getVirtualDevice(String address) {
        // "ABC:1" and "ABC" both look up "ABC". A null address throws NullPointerException.
        return virtualDevices.get(address.split(":")[0]);
    }

    public synchronized List<VirtualDevice> getVirtualDevices() {
        // This is a copy, so callers can iterate without holding the lock.
        return new ArrayList<VirtualDevice>(virtualDevices.values());
    }

    public void fireValueChanged(VirtualDevice device, String address, String valueKey, Object value) {
        for (IVirtualDeviceEventListener listener : listeners) {
            listener.valueChanged(device, address, valueKey, value);
        }
    }
}
