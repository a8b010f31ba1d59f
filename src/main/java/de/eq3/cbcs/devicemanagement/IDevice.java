package de.eq3.cbcs.devicemanagement;

/**
 * A device of the radio network, reached through its access point.
 */
public interface IDevice {

    /**
     * The device's SGTIN in hex.
     */
    String getID();

    /**
     * The device's radio address in hex.
     */
    String getAddress();

    void setAccessPoint(IAccessPoint accessPoint);

    IAccessPoint getAccessPoint();

    /**
     * HMIPDevice creates the channel on first access.
     */
    DeviceChannel getChannel(int index);

    void setCyclicTimeoutInterval(long cyclicTimeoutInterval);

    /**
     * True while something still waits to be sent to the device.
     */
    boolean isAnyTransmissionPending();
}
