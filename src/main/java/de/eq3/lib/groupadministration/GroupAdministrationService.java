package de.eq3.lib.groupadministration;

import de.eq3.lib.util.Eq3Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Administers the groups: keeps them through the persistence provider and their devices through
 * the device handler; the definition and member providers say which groups and members are
 * possible.
 */
public class GroupAdministrationService {
    private static Eq3Logger log = new Eq3Logger(GroupAdministrationService.class);

    private static final GroupAdministrationService instance = new GroupAdministrationService();

    /**
     * Ordered by insertion, loaded groups first and then created ones; getGroups and store keep
     * this order.
     */
    private final Map<Integer, PersistentGroup> groups = new LinkedHashMap<Integer, PersistentGroup>();
    private IGroupPersistanceProvider persistanceProvider;
    private IGroupDeviceHandler deviceHandler;
    private IGroupMemberProvider memberProvider;
    private IGroupDefinitionProvider definitionProvider;

    public static GroupAdministrationService getInstance() {
        return instance;
    }

    /**
     * Loads the stored groups and creates their devices.
     */
    public synchronized void init(IGroupPersistanceProvider persistanceProvider, IGroupDeviceHandler deviceHandler,
            IGroupMemberProvider memberProvider, IGroupDefinitionProvider definitionProvider) throws IOException {
        this.persistanceProvider = persistanceProvider;
        this.deviceHandler = deviceHandler;
        this.memberProvider = memberProvider;
        this.definitionProvider = definitionProvider;
        // A repeated init starts again from the stored groups only.
        groups.clear();
        // If load throws, the map stays empty but the providers are already set.
        for (PersistentGroup group : persistanceProvider.load()) {
            groups.put(group.getId(), group);
            deviceHandler.createGroupDevice(group);
        }
    }

    public synchronized List<IGroup> getGroups() {
        return new ArrayList<IGroup>(groups.values());
    }

    /**
     * The group with that id, or null.
     */
    public synchronized IGroup getGroup(int id) {
        return groups.get(id);
    }

    /**
     * The group whose device has that address, or null.
     */
    public synchronized IGroup getGroupByDeviceName(String groupDeviceName) {
        for (IGroup group : groups.values()) {
            if (group.getGroupDeviceName().equals(groupDeviceName)) {
                return group;
            }
        }
        return null;
    }

    /**
     * The groups the address is a member of.
     */
    public synchronized List<IGroup> getGroupsOfMember(String address) {
        List<IGroup> found = new ArrayList<IGroup>();
        for (IGroup group : groups.values()) {
            for (GroupMember member : group.getGroupMembers()) {
                if (member.getAddress().equals(address)) {
                    found.add(group);
                    break;
                }
            }
        }
        return found;
    }

    public List<GroupType> getPossibleGroupTypes() {
        // Before init there are no possible types, and getGroupDefinition gives null.
        return definitionProvider == null ? new ArrayList<GroupType>() : definitionProvider.getAllPossibleGroupTypes();
    }

    /**
     * The definition of the group type, or null.
     */
    public GroupDefinition getGroupDefinition(GroupType groupType) {
        if (definitionProvider != null) {
            for (GroupDefinition definition : definitionProvider.getAllGroupDefinitions()) {
                if (definition.getGroupType().equals(groupType)) {
                    return definition;
                }
            }
        }
        return null;
    }

    public List<GroupMember> getSuitableGroupMembers(GroupDefinition groupDefinition) {
        // Needs init first; memberProvider is set only there.
        return memberProvider.getSuitableGroupMembers(groupDefinition);
    }

    /**
     * Creates the group with the next free id, stores it and creates its device.
     */
    public synchronized IGroup createGroup(String name, GroupDefinition groupDefinition, List<GroupMember> members) throws IOException {
        // The smallest free id from 1, so ids of deleted groups are reused: with ids 1, 2 and 4
        // the new group gets 3.
        int id = 1;
        while (groups.containsKey(id)) {
            id++;
        }
        PersistentGroup group = new PersistentGroup(id, name, groupDefinition, members);
        groups.put(id, group);
        // Stored before its device is created. If saving throws, the group stays in memory without
        // a device.
        store();
        deviceHandler.createGroupDevice(group);
        return group;
    }

    /**
     * Replaces name and members of the group; its device is made anew for the new members.
     */
    public synchronized IGroup saveGroup(int id, String name, List<GroupMember> members) throws IOException {
        PersistentGroup group = groups.get(id);
        if (group == null) {
            return null;
        }
        // The device is deleted while the group still has its old members, then made again for the
        // new ones.
        deviceHandler.deleteGroupDevice(group);
        group.setName(name);
        // If members is the group's own list, clear empties it first and the group ends with no
        // members.
        group.getGroupMembers().clear();
        group.getGroupMembers().addAll(members);
        store();
        deviceHandler.createGroupDevice(group);
        return group;
    }

    public synchronized IGroup deleteGroup(int id) throws IOException {
        PersistentGroup group = groups.remove(id);
        if (group != null) {
            // If saving throws, the group is already gone from memory but its device remains.
            store();
            deviceHandler.deleteGroupDevice(group);
        }
        return group;
    }

    /**
     * Not synchronized; the call goes straight to the device handler.
     */
    public void configureDevices(IGroup group) {
        deviceHandler.configureDevices(group);
    }

    private void store() throws IOException {
        // The provider gets a copy of the groups, not the map's live view.
        persistanceProvider.save(new ArrayList<PersistentGroup>(groups.values()));
        log.info("Stored {} groups", groups.size());
    }
}
