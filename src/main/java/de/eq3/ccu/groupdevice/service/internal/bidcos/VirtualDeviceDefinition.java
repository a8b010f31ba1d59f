package de.eq3.ccu.groupdevice.service.internal.bidcos;

/**
 * The virtual device a group is shown as.
 */
public class VirtualDeviceDefinition {

    private final String virtualDeviceType;

    /**
     * Empty when the groupDefinition had no virtualDeviceType attribute.
     */
    public VirtualDeviceDefinition(String virtualDeviceType) {
        this.virtualDeviceType = virtualDeviceType;
    }

    public String getVirtualDeviceType() {
        return virtualDeviceType;
    }
}
