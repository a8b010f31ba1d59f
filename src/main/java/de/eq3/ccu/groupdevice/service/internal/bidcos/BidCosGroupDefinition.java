package de.eq3.ccu.groupdevice.service.internal.bidcos;

import de.eq3.lib.groupadministration.GroupDefinition;
import de.eq3.lib.groupadministration.GroupType;

import java.util.List;

/**
 * A group definition of BidCos devices with the virtual device its groups are shown as.
 */
public class BidCosGroupDefinition extends GroupDefinition {

    private final VirtualDeviceDefinition virtualDeviceDefinition;

    /**
     * Member types go to GroupDefinition as passed; the virtual device definition is kept as
     * given, with no null check.
     */
    public BidCosGroupDefinition(GroupType groupType, List<String> memberTypes, VirtualDeviceDefinition virtualDeviceDefinition) {
        super(groupType, memberTypes);
        this.virtualDeviceDefinition = virtualDeviceDefinition;
    }

    public VirtualDeviceDefinition getVirtualDeviceDefinition() {
        return virtualDeviceDefinition;
    }
}
