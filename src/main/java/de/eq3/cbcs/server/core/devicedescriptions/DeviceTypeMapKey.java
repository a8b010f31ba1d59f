/*
 * Identifies an entry of the shared device type map by manufacturer code and device type id. Being
 * Shareable lets vert.x shared maps hold it, and equals and hashCode make two keys built from the
 * same pair find the same entry.
 */
package de.eq3.cbcs.server.core.devicedescriptions;

import org.vertx.java.core.shareddata.Shareable;

/**
 * Key of the shared device type map: manufacturer code and device type id.
 */
public class DeviceTypeMapKey implements Shareable {

    private final int manufacturerCode;
    private final int deviceTypeID;

    public DeviceTypeMapKey(int manufacturerCode, int deviceTypeID) {
        this.manufacturerCode = manufacturerCode;
        this.deviceTypeID = deviceTypeID;
    }

    public int getManufacturerCode() {
        return manufacturerCode;
    }

    public int getDeviceTypeID() {
        return deviceTypeID;
    }

    @Override
    public int hashCode() {
        // Equal pairs always hash alike. For example, manufacturer 1 and type 2 give 31 + 2 = 33.
        return 31 * manufacturerCode + deviceTypeID;
    }

    @Override
    public boolean equals(Object obj) {
        // Null and objects of other types fail the instanceof test, so equals returns false for
        // them.
        if (!(obj instanceof DeviceTypeMapKey)) {
            return false;
        }
        DeviceTypeMapKey other = (DeviceTypeMapKey) obj;
        return manufacturerCode == other.manufacturerCode && deviceTypeID == other.deviceTypeID;
    }

    @Override
    public String toString() {
        return "DeviceTypeMapKey [manufacturerCode=" + manufacturerCode + ", deviceTypeID=" + deviceTypeID + "]";
    }
}
