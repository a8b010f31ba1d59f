/*
 * Holds one channel as an immutable pair of its index and channel type, fixed in the constructor
 * and only read afterwards through the getters and the debug string.
 */
package de.eq3.cbcs.devicedescription;

/**
 * One channel of a device description: its index and channel type.
 */
public class ChannelDescription {

    private final int index;
    private final ChannelType channelType;

    public ChannelDescription(int index, ChannelType channelType) {
        this.index = index;
        this.channelType = channelType;
    }

    public int getIndex() {
        return index;
    }

    public ChannelType getChannelType() {
        return channelType;
    }

    @Override
    public String toString() {
        return "ChannelDescription [index=" + index + ", channelType=" + channelType + "]";
    }
}
