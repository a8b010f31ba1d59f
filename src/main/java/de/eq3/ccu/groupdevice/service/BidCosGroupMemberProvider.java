/*
 * Answers which cached devices and channels may join a group of a given definition, using only
 * what BidCosRpcDispatcher currently holds, so devices not yet cached are not offered.
 */
package de.eq3.ccu.groupdevice.service;

import de.eq3.cbcs.legacy.bidcos.rpc.objects.DeviceDescription;
import de.eq3.ccu.bidcos.dispatcher.BidCosRpcDispatcher;
import de.eq3.lib.groupadministration.GroupDefinition;
import de.eq3.lib.groupadministration.GroupMember;
import de.eq3.lib.groupadministration.IGroupMemberProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Offers the channels of the interfaces' devices as group members.
 */
public class BidCosGroupMemberProvider implements IGroupMemberProvider {

    private final BidCosRpcDispatcher dispatcher;

    public BidCosGroupMemberProvider(BidCosRpcDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    public List<GroupMember> getSuitableGroupMembers(GroupDefinition groupDefinition) {
        List<GroupMember> members = new ArrayList<GroupMember>();
        // Works on a copy of the cache, in cache order, and matches types exactly. For member
        // types {"SWITCH"}, each entry of type "SWITCH" becomes a GroupMember with its address and
        // type; an empty cache gives an empty list.
        for (DeviceDescription description : dispatcher.getDeviceDescriptions()) {
            if (groupDefinition.getMemberTypes().contains(description.getType())) {
                members.add(new GroupMember(description.getAddress(), description.getType()));
            }
        }
        return members;
    }
}
