/*
 * Once startListen has added it to the dispatcher, it receives each value event from the
 * interfaces. It then looks up every group that has the reporting address as a member and passes
 * the value to GroupDeviceHandler for that group's virtual device.
 */
package de.eq3.ccu.groupdevice.service;

import de.eq3.ccu.bidcos.dispatcher.BidCosRpcDispatcher;
import de.eq3.ccu.bidcos.dispatcher.IBidCosEventListener;
import de.eq3.ccu.virtualdevice.service.VirtualDeviceHolder;
import de.eq3.ccu.virtualdevice.service.internal.VirtualDevice;
import de.eq3.lib.groupadministration.GroupAdministrationService;
import de.eq3.lib.groupadministration.IGroup;

/**
 * Takes the events of group members into their group devices.
 */
public class BidCosDeviceEventHandler implements IBidCosEventListener {

    private final GroupAdministrationService groupAdministrationService;
    private final VirtualDeviceHolder virtualDeviceHolder;
    private final GroupDeviceHandler groupDeviceHandler;

    public BidCosDeviceEventHandler(GroupAdministrationService groupAdministrationService, VirtualDeviceHolder virtualDeviceHolder,
            GroupDeviceHandler groupDeviceHandler) {
        this.groupAdministrationService = groupAdministrationService;
        this.virtualDeviceHolder = virtualDeviceHolder;
        this.groupDeviceHandler = groupDeviceHandler;
    }

    public void startListen(BidCosRpcDispatcher dispatcher) {
        dispatcher.addEventListener(this);
    }

    @Override
    public void event(String interfaceId, String address, String valueKey, Object value) {
        // The address is matched as given, so a channel address only matches groups that list that
        // channel. One event can update several group devices.
        for (IGroup group : groupAdministrationService.getGroupsOfMember(address)) {
            VirtualDevice device = virtualDeviceHolder.getVirtualDevice(group.getGroupDeviceName());
            // Groups whose device is not in the holder are skipped.
            if (device != null) {
                groupDeviceHandler.updateGroupDevice(device, group, valueKey, value);
            }
        }
    }
}
