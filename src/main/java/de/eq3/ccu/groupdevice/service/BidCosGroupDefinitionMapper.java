package de.eq3.ccu.groupdevice.service;

import de.eq3.ccu.groupdevice.service.internal.bidcos.BidCosGroupDefinition;
import de.eq3.ccu.virtualdevice.service.internal.VirtualDevice;
import de.eq3.lib.groupadministration.GroupDefinition;
import de.eq3.lib.groupadministration.GroupType;

/**
 * The mapper for the BidCos group definitions.
 * 
 * This class is needed to determine the corresponding virtual device type for
 * the general and BidCos specific group definitions.
 * 
 */
public class BidCosGroupDefinitionMapper {

    /**
     * The provider for all applicable group definitions
     */
    private static IBidCosGroupDefinitionProvider bidCosGroupDefinitionProvider;

    /**
     * Sets the provider for the BidCos group definitions
     */
    public static void init(IBidCosGroupDefinitionProvider bidCosGroupDefinitionProvider) {
        BidCosGroupDefinitionMapper.bidCosGroupDefinitionProvider = bidCosGroupDefinitionProvider;
    }

    /**
     * Returns the corresponding BidCos group definition of the skeleton group
     * definition
     * 
     * @param generalGroupDefinition The general group definition
     * @return The specific BidCos group definition or null if no group
     *         definition with a virtual device type can be found
     */
    public static BidCosGroupDefinition getBidCosGroupDefinition(GroupDefinition generalGroupDefinition) {
        // Before init, or for a null definition, the result is null rather than an exception.
        if (bidCosGroupDefinitionProvider == null || generalGroupDefinition == null) {
            return null;
        }
        // Returns the first definition with a matching group type. If several files define the
        // same type, load order decides which one wins.
        for (BidCosGroupDefinition bidCosGroupDef : bidCosGroupDefinitionProvider.getAllBidCosGroupDefinitions()) {
            GroupType groupType = bidCosGroupDef.getGroupType();
            if (generalGroupDefinition.getGroupType().equals(groupType)) {
                return bidCosGroupDef;
            }
        }
        return null;
    }

    /**
     * Returns the corresponding BidCos group definition of the virtual device
     * 
     * @param virtualDevice The virtual device
     * @return The specific BidCos group definition or null if no group
     *         definition with a virtual device type can be found
     */
    public static BidCosGroupDefinition getBidCosGroupDefinition(VirtualDevice virtualDevice) {
        // Reads the description before the provider check, so a device without a description
        // throws even when no provider is set.
        String virtualDeviceType = virtualDevice.getDeviceDescription().getType();
        if (bidCosGroupDefinitionProvider == null || virtualDeviceType == null) {
            return null;
        }
        for (BidCosGroupDefinition bidCosGroupDef : bidCosGroupDefinitionProvider.getAllBidCosGroupDefinitions()) {
            // Compared against the device description type, e.g. the "VIR-LG-..." types that
            // ThingDevice assigns.
            if (virtualDeviceType.equals(bidCosGroupDef.getVirtualDeviceDefinition().getVirtualDeviceType())) {
                return bidCosGroupDef;
            }
        }
        return null;
    }

    /**
     * Returns the bundles BidCos group definition provider.
     * 
     * Returns null if the provider is not initialized.
     * 
     * @return The provider
     */
    public static IBidCosGroupDefinitionProvider getBidCosGroupDefinitionProvider() {
        return bidCosGroupDefinitionProvider;
    }

}
