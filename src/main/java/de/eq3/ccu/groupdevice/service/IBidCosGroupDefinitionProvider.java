package de.eq3.ccu.groupdevice.service;

import de.eq3.ccu.groupdevice.service.internal.bidcos.BidCosGroupDefinition;
import de.eq3.lib.groupadministration.IGroupDefinitionProvider;

import java.util.List;

/**
 * The group definitions of BidCos devices, with the virtual device each group is shown as.
 */
public interface IBidCosGroupDefinitionProvider extends IGroupDefinitionProvider {

    /**
     * Each entry also carries the virtual device definition of its group type.
     */
    List<BidCosGroupDefinition> getAllBidCosGroupDefinitions();
}
