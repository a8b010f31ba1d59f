package de.eq3.ccu.virtualdevice.service.internal;

import de.eq3.cbcs.legacy.communication.rpc.RpcStruct;
import de.eq3.cbcs.legacy.bidcos.rpc.objects.DeviceDescription;

import java.util.ArrayList;
import java.util.List;

/**
 * A device that exists only in this server, shown to the logic layer like a radio device: a
 * description and channels. Its description lists the channels' addresses as children.
 */
public class VirtualDevice {

    public static final String PARAMSET_KEY_VALUES = "VALUES";

    private DeviceDescription deviceDescription;

    private List<VirtualChannel> channels = new ArrayList<VirtualChannel>();

    public DeviceDescription getDeviceDescription() {
        return deviceDescription;
    }

    public void setDeviceDescription(DeviceDescription deviceDescription) {
        this.deviceDescription = deviceDescription;
        // Both setters recompute the children, so they can be called in either order. Every
        // channel needs a description by then.
        updateChildren();
    }

    public List<VirtualChannel> getChannels() {
        // This is the live list. Changing it directly does not update the children; setChannels
        // does.
        return channels;
    }

    public void setChannels(List<VirtualChannel> channels) {
        this.channels = channels;
        updateChildren();
    }

    private void updateChildren() {
        if (deviceDescription != null) {
            List<String> children = new ArrayList<String>();
            for (VirtualChannel channel : channels) {
                children.add(channel.getDeviceDescription().getAddress());
            }
            deviceDescription.setChildren(children.toArray(new String[children.size()]));
        }
    }

    /**
     * The channel with that address, or null.
     */
    public VirtualChannel getVirtualChannel(String address) {
        // The address must match exactly, so the device's own address finds no channel.
        for (VirtualChannel channel : channels) {
            if (channel.getDeviceDescription().getAddress().equals(address)) {
                return channel;
            }
        }
        return null;
    }

    /**
     * Stores the value under the key in the VALUES paramset of the channel with that address,
     * without the channel acting on it; subclasses act on it.
     */
    public void setValue(Object value, String address, String valueKey) {
        VirtualChannel channel = getVirtualChannel(address);
        // An unknown channel address is ignored without notice.
        if (channel != null) {
            RpcStruct values = new RpcStruct();
            values.put(valueKey, value);
            channel.storeParamset(PARAMSET_KEY_VALUES, values);
        }
    }
}
