/*
 * Creates, deletes and updates the virtual device behind each group. createGroupDevice builds a
 * device whose address is the group device name and appends a state channel. That channel's VALUES
 * description is copied from the first member's cached one, and its values start at each
 * parameter's DEFAULT. After registering the device with the logic layer, it reads the first
 * member's current values and reports them to its own listeners as that member's events.
 * updateGroupDevice stores a changed member value and sends it on, and configureDevices pushes the
 * stored values back to all members through GroupDeviceDispatcher.
 */
package de.eq3.ccu.groupdevice.service;

import de.eq3.cbcs.legacy.bidcos.rpc.objects.DeviceDescription;
import de.eq3.cbcs.legacy.bidcos.rpc.objects.Paramset;
import de.eq3.cbcs.legacy.bidcos.rpc.objects.ParamsetDescription;
import de.eq3.cbcs.legacy.communication.rpc.RpcException;
import de.eq3.cbcs.legacy.communication.rpc.RpcStruct;
import de.eq3.ccu.bidcos.dispatcher.BidCosRpcDispatcher;
import de.eq3.ccu.bidcos.dispatcher.IBidCosEventListener;
import de.eq3.ccu.groupdevice.service.internal.bidcos.BidCosGroupDefinition;
import de.eq3.ccu.virtualdevice.service.VirtualChannelFactory;
import de.eq3.ccu.virtualdevice.service.VirtualDeviceHolder;
import de.eq3.ccu.virtualdevice.service.internal.VirtualChannel;
import de.eq3.ccu.virtualdevice.service.internal.VirtualDevice;
import de.eq3.ccu.virtualdevice.service.internal.rega.VirtualDeviceHandlerRega;
import de.eq3.ccu.virtualdevice.service.utils.VirtualDeviceUtils;
import de.eq3.lib.groupadministration.GroupMember;
import de.eq3.lib.groupadministration.IGroup;
import de.eq3.lib.groupadministration.IGroupDeviceHandler;
import de.eq3.lib.util.Eq3Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Shows each group to the logic layer as a virtual device: the maintenance channel and a state
 * channel (index 1) whose VALUES are those of the members. A new group device takes the current
 * values of its first member, reported to the BidCos event listeners as that member's events.
 */
public class GroupDeviceHandler implements IGroupDeviceHandler {
    private static Eq3Logger log = new Eq3Logger(GroupDeviceHandler.class);

    /**
     * The index of the state channel. createGroupDevice builds it and stateChannelAddress finds
     * it, so both must use the same value.
     */
    private static final int STATE_CHANNEL_INDEX = 1;

    private final BidCosRpcDispatcher dispatcher;
    private final VirtualDeviceHandlerRega virtualDeviceHandlerRega;
    private final GroupDeviceDispatcher groupDeviceDispatcher;
    private final VirtualDeviceHolder virtualDeviceHolder;
    /**
     * Only listeners added here get the events from reportCurrentValues; the dispatcher's own
     * listener list is separate.
     */
    private final List<IBidCosEventListener> bidCosEventListeners = new CopyOnWriteArrayList<IBidCosEventListener>();

    public GroupDeviceHandler(BidCosRpcDispatcher dispatcher, VirtualDeviceHandlerRega virtualDeviceHandlerRega,
            GroupDeviceDispatcher groupDeviceDispatcher, VirtualDeviceHolder virtualDeviceHolder) {
        this.dispatcher = dispatcher;
        this.virtualDeviceHandlerRega = virtualDeviceHandlerRega;
        this.groupDeviceDispatcher = groupDeviceDispatcher;
        this.virtualDeviceHolder = virtualDeviceHolder;
    }

    public void addBidCosEventListener(IBidCosEventListener listener) {
        bidCosEventListeners.add(listener);
    }

    @Override
    public void createGroupDevice(IGroup group) {
        BidCosGroupDefinition definition = BidCosGroupDefinitionMapper.getBidCosGroupDefinition(group.getGroupDefinition());
        // A group type with no mapping gets no device. This is only logged, and configureDevices
        // later finds no device and does nothing.
        if (definition == null) {
            log.error("No group definition for group " + group.getName() + " of type " + group.getGroupDefinition().getGroupType());
            return;
        }
        String type = definition.getVirtualDeviceDefinition().getVirtualDeviceType();
        VirtualDevice device = new VirtualDevice();
        DeviceDescription description = new DeviceDescription();
        // Setting the address to the group device name lets the holder's lookup by name and
        // GroupDeviceDispatcher's lookup by description address both find this group.
        description.setAddress(group.getGroupDeviceName());
        description.setType(type);
        description.setParent("");
        description.setParentType("");
        description.setFirmwareVersion("1.0.0");
        description.setAvailableFirmwareVersion("1.0.0");
        description.setFlags(1);
        device.setDeviceDescription(description);
        VirtualDeviceUtils.initVirtualDevice(device);

        VirtualChannel stateChannel = new VirtualChannel();
        // The state channel is appended after initVirtualDevice, so it comes after any channels
        // that call created.
        stateChannel.setDeviceDescription(VirtualChannelFactory.createBaseChannelDescription(device, type + "-CH", STATE_CHANNEL_INDEX));
        RpcStruct valuesDescription = new RpcStruct();
        RpcStruct values = new RpcStruct();
        List<GroupMember> members = group.getGroupMembers();
        // Only the first member is used. An empty group, or a first member with no cached VALUES
        // description, leaves the description empty, and then updateGroupDevice ignores every
        // event, because no key matches.
        ParamsetDescription memberValuesDescription = members.isEmpty() ? null : dispatcher.getValuesDescription(members.get(0).getAddress());
        if (memberValuesDescription != null) {
            valuesDescription.putAll(memberValuesDescription);
        }
        for (Map.Entry<String, Object> parameter : valuesDescription.entrySet()) {
            // Each parameter description is a map whose DEFAULT entry becomes the starting value;
            // for example, STATE with DEFAULT false starts as false. A parameter without DEFAULT
            // starts as null.
            values.put(parameter.getKey(), ((Map<?, ?>) parameter.getValue()).get("DEFAULT"));
        }
        stateChannel.putParamset(VirtualDevice.PARAMSET_KEY_VALUES, values);
        // The MASTER paramset and its description are both empty.
        stateChannel.putParamset(VirtualDeviceUtils.PARAMSET_KEY_MASTER, new RpcStruct());
        Map<String, ParamsetDescription> paramsetDescriptions = new HashMap<String, ParamsetDescription>();
        paramsetDescriptions.put(VirtualDevice.PARAMSET_KEY_VALUES, new ParamsetDescription(valuesDescription));
        paramsetDescriptions.put(VirtualDeviceUtils.PARAMSET_KEY_MASTER, new ParamsetDescription(new RpcStruct()));
        stateChannel.setParamsetDescriptions(paramsetDescriptions);
        device.getChannels().add(stateChannel);
        device.setChannels(device.getChannels());

        virtualDeviceHandlerRega.createVirtualDevice(device);
        if (!members.isEmpty()) {
            // This runs after createVirtualDevice, so the reported values are sent only once the
            // device has been created.
            reportCurrentValues(members.get(0).getAddress());
        }
    }

    private void reportCurrentValues(String address) {
        Paramset current;
        try {
            // On failure the values stay at their defaults, and no events are sent.
            current = dispatcher.getParamset(address, VirtualDevice.PARAMSET_KEY_VALUES);
        } catch (RpcException e) {
            log.error("Cannot read the values of " + address, e);
            return;
        }
        // Sends one event per value per listener. The interface id is read from the cache and is
        // null when the member's address is not cached.
        for (Map.Entry<String, Object> value : current.entrySet()) {
            for (IBidCosEventListener listener : bidCosEventListeners) {
                listener.event(dispatcher.getInterfaceId(address), address, value.getKey(), value.getValue());
            }
        }
    }

    @Override
    public void deleteGroupDevice(IGroup group) {
        virtualDeviceHandlerRega.deleteVirtualDevice(group.getGroupDeviceName());
    }

    @Override
    public void configureDevices(IGroup group) {
        // Nothing is sent for a group whose device is not in the holder.
        VirtualDevice device = virtualDeviceHolder.getVirtualDevice(group.getGroupDeviceName());
        if (device == null) {
            return;
        }
        RpcStruct values = device.getVirtualChannel(stateChannelAddress(group)).getParamset(VirtualDevice.PARAMSET_KEY_VALUES);
        // Each stored key goes to every member in turn; {STATE=true} becomes setValue(member,
        // "STATE", true) for each member.
        for (Map.Entry<String, Object> value : values.entrySet()) {
            groupDeviceDispatcher.setMemberValues(group, value.getKey(), value.getValue());
        }
    }

    static String stateChannelAddress(IGroup group) {
        return VirtualDeviceUtils.getChannelAddress(group.getGroupDeviceName(), STATE_CHANNEL_INDEX);
    }

    /**
     * Takes a member's value into the group device and tells the logic layer of it.
     */
    void updateGroupDevice(VirtualDevice device, IGroup group, String valueKey, Object value) {
        String address = stateChannelAddress(group);
        RpcStruct values = device.getVirtualChannel(address).getParamset(VirtualDevice.PARAMSET_KEY_VALUES);
        // Keys that are not in the state channel's VALUES are dropped, as are unchanged values.
        // With STATE stored as false, an event STATE=true is stored and sent, and a repeated
        // STATE=true sends nothing.
        if (values.containsKey(valueKey) && !value.equals(values.get(valueKey))) {
            // The value is stored before the event is sent, so anything that reads the device
            // while handling the event sees the new value.
            device.setValue(value, address, valueKey);
            virtualDeviceHandlerRega.sendEvent(address, valueKey, value);
        }
    }
}
