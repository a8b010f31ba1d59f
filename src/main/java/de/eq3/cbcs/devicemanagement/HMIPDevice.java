/*
 * Keeps the server's state for one radio device: its identity and type, fixed by the constructor,
 * and its firmware, inclusion, update and watchdog fields, which other code changes through plain
 * setters. Channels are created on first use in a concurrent map. The set of channels with pending
 * configuration decides isAnyTransmissionPending. The mutable single-value fields are neither
 * volatile nor synchronized, while the channel map and the pending set are concurrent collections.
 */
package de.eq3.cbcs.devicemanagement;

import de.eq3.cbcs.devicedescription.DeviceType;
import de.eq3.cbcs.devicedescription.HMIPDeviceDescription;
import de.eq3.cbcs.protocol.hmip.networkmanagement.ListenerMode;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A device of the radio network: its type and firmware, its inclusion and update state, the
 * values of its channels and the state of its reachability watchdog.
 */
public class HMIPDevice implements IDevice {

    private final String id;
    private final String address;
    private final DeviceType deviceType;
    private final ListenerMode listenerMode;
    /**
     * Not final and not set by the constructor, so it stays null until setAccessPoint is called.
     */
    private IAccessPoint accessPoint;
    private int firmwareVersion;
    /**
     * Stays zero until setAvailableFirmwareVersion is called.
     */
    private int availableFirmwareVersion;
    /**
     * A new device counts as included and up to date until a setter says otherwise.
     */
    private InclusionState inclusionState = InclusionState.INCLUDED;
    private DeviceUpdateState updateState = DeviceUpdateState.UP_TO_DATE;
    private final ConcurrentHashMap<Integer, DeviceChannel> channels = new ConcurrentHashMap<>();
    /**
     * Backed by a ConcurrentHashMap key set, so callers may add and remove indexes from several
     * threads through the getter.
     */
    private final Set<Integer> pendingConfigurationChannels = ConcurrentHashMap.newKeySet();
    private long cyclicTimeoutInterval;
    /**
     * Zero means no cyclic info telegram has been recorded yet, which is what
     * isLastCyclicInfoTelegramTimestampSet tests.
     */
    private long lastCyclicInfoTelegramTimestamp;

    public HMIPDevice(String id, String address, DeviceType deviceType, int firmwareVersion, ListenerMode listenerMode) {
        this.id = id;
        this.address = address;
        this.deviceType = deviceType;
        this.firmwareVersion = firmwareVersion;
        this.listenerMode = listenerMode;
    }

    @Override
    public String getID() {
        return id;
    }

    @Override
    public String getAddress() {
        return address;
    }

    @Override
    public void setAccessPoint(IAccessPoint accessPoint) {
        this.accessPoint = accessPoint;
    }

    @Override
    public IAccessPoint getAccessPoint() {
        return accessPoint;
    }

    public DeviceType getDeviceType() {
        return deviceType;
    }

    public HMIPDeviceDescription getDeviceDescription() {
        // The cast throws ClassCastException if the type's description is of another class.
        return (HMIPDeviceDescription) deviceType.getDeviceDescription();
    }

    public ListenerMode getListenerMode() {
        return listenerMode;
    }

    public int getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(int firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public int getAvailableFirmwareVersion() {
        return availableFirmwareVersion;
    }

    public void setAvailableFirmwareVersion(int availableFirmwareVersion) {
        this.availableFirmwareVersion = availableFirmwareVersion;
    }

    public InclusionState getInclusionState() {
        return inclusionState;
    }

    public void setInclusionState(InclusionState inclusionState) {
        this.inclusionState = inclusionState;
    }

    public DeviceUpdateState getUpdateState() {
        return updateState;
    }

    public void setUpdateState(DeviceUpdateState updateState) {
        this.updateState = updateState;
    }

    /**
     * A channel is created the first time it is asked for.
     */
    @Override
    public DeviceChannel getChannel(int index) {
        // computeIfAbsent creates the channel at most once per index, even with concurrent
        // callers. Every later call returns the same instance, so the values stored in it persist.
        return channels.computeIfAbsent(index, i -> new DeviceChannel());
    }

    public long getCyclicTimeoutInterval() {
        return cyclicTimeoutInterval;
    }

    @Override
    public void setCyclicTimeoutInterval(long cyclicTimeoutInterval) {
        this.cyclicTimeoutInterval = cyclicTimeoutInterval;
    }

    public boolean isLastCyclicInfoTelegramTimestampSet() {
        return lastCyclicInfoTelegramTimestamp != 0;
    }

    public long getLastCyclicInfoTelegramTimestamp() {
        return lastCyclicInfoTelegramTimestamp;
    }

    public void setLastCyclicInfoTelegramTimestamp(long lastCyclicInfoTelegramTimestamp) {
        this.lastCyclicInfoTelegramTimestamp = lastCyclicInfoTelegramTimestamp;
    }

    /**
     * The indexes of the channels whose configuration waits in the persistence until the device
     * wakes up; a channel leaves once its configuration has been sent.
     */
    public Set<Integer> getPendingConfigurationChannels() {
        // The live set is returned, not a copy, so changes made through it are seen by
        // isAnyTransmissionPending.
        return pendingConfigurationChannels;
    }

    @Override
    public boolean isAnyTransmissionPending() {
        return !pendingConfigurationChannels.isEmpty();
    }

    @Override
    public String toString() {
        // deviceType must not be null here, because getLabel is called on it.
        return "HMIPDevice [id=" + id + ", address=" + address + ", deviceType=" + deviceType.getLabel() + ", firmwareVersion="
                + firmwareVersion + ", inclusionState=" + inclusionState + "]";
    }
}
