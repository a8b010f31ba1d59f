/*
 * Holds one group's id, name, definition and members, and derives the address of its group device
 * from the id.
 */
package de.eq3.lib.groupadministration;

import java.util.ArrayList;
import java.util.List;

/**
 * A group as the service keeps and stores it; its device address is "GRP" and its id in 7 digits.
 */
public class PersistentGroup implements IGroup {

    private final int id;
    private String name;
    private final GroupDefinition groupDefinition;
    private final List<GroupMember> groupMembers;
    private boolean groupOperationOnly;

    public PersistentGroup(int id, String name, GroupDefinition groupDefinition, List<GroupMember> groupMembers) {
        this.id = id;
        this.name = name;
        this.groupDefinition = groupDefinition;
        // The copy keeps later changes to the caller's list out of the group. getGroupMembers
        // hands out this copy itself, so edits made through it do change the group.
        this.groupMembers = new ArrayList<GroupMember>(groupMembers);
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getGroupDeviceName() {
        // The id is zero-padded to seven digits, so id 42 gives "GRP0000042". An id of eight or
        // more digits is printed in full.
        return String.format("GRP%07d", id);
    }

    @Override
    public boolean isGroupOperationOnly() {
        return groupOperationOnly;
    }

    @Override
    public GroupDefinition getGroupDefinition() {
        return groupDefinition;
    }

    @Override
    public List<GroupMember> getGroupMembers() {
        return groupMembers;
    }
}
