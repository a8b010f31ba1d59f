package de.eq3.lib.groupadministration;

/**
 * Creates and removes the device that stands for a group, and applies its values to the members.
 */
public interface IGroupDeviceHandler {

    /**
     * Each call takes the whole group, so its members and device name can be read from it.
     */
    void createGroupDevice(IGroup group);

    void deleteGroupDevice(IGroup group);

    /**
     * Sets each member to the current values of the group device.
     */
    void configureDevices(IGroup group);
}
