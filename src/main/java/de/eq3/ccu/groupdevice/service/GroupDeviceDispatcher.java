/*
 * Receives value changes the logic layer makes on virtual devices, finds the group whose device
 * address matches, and writes the value to every group member through BidCosRpcDispatcher.
 * GroupDeviceHandler.configureDevices also calls setMemberValues directly to push stored values to
 * the members.
 */
package de.eq3.ccu.groupdevice.service;

import de.eq3.cbcs.legacy.communication.rpc.RpcException;
import de.eq3.ccu.bidcos.dispatcher.BidCosRpcDispatcher;
import de.eq3.ccu.virtualdevice.service.IVirtualDeviceEventListener;
import de.eq3.ccu.virtualdevice.service.internal.VirtualDevice;
import de.eq3.lib.groupadministration.GroupAdministrationService;
import de.eq3.lib.groupadministration.GroupMember;
import de.eq3.lib.groupadministration.IGroup;
import de.eq3.lib.util.Eq3Logger;

/**
 * Hands a value the logic layer sets on a group device on to every member of the group.
 */
public class GroupDeviceDispatcher implements IVirtualDeviceEventListener {
    private static Eq3Logger log = new Eq3Logger(GroupDeviceDispatcher.class);

    private final BidCosRpcDispatcher dispatcher;
    private final GroupAdministrationService groupAdministrationService;

    public GroupDeviceDispatcher(BidCosRpcDispatcher dispatcher, GroupAdministrationService groupAdministrationService) {
        this.dispatcher = dispatcher;
        this.groupAdministrationService = groupAdministrationService;
    }

    @Override
    public void valueChanged(VirtualDevice device, String address, String valueKey, Object value) {
        // Only the device address selects the group; the changed channel address is not used, so
        // the value goes to every member. A virtual device that is not a group device gives null
        // and is ignored.
        IGroup group = groupAdministrationService.getGroupByDeviceName(device.getDeviceDescription().getAddress());
        if (group != null) {
            setMemberValues(group, valueKey, value);
        }
    }

    void setMemberValues(IGroup group, String valueKey, Object value) {
        for (GroupMember member : group.getGroupMembers()) {
            try {
                // One remote call per member, in list order. An RpcException, including the one
                // for a member address the cache does not know, is logged and the remaining
                // members are still set.
                dispatcher.setValue(member.getAddress(), valueKey, value);
            } catch (RpcException e) {
                log.error("Cannot set " + valueKey + " of group member " + member.getAddress(), e);
            }
        }
    }

    @Override
    public void deviceDeleted(VirtualDevice device) {
        // a group device goes with its group, through the group administration
    }
}
