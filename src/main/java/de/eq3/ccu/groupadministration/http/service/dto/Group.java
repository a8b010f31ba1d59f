package de.eq3.ccu.groupadministration.http.service.dto;

import de.eq3.ccu.groupadministration.http.service.GroupAdministrationController;
import de.eq3.lib.groupadministration.GroupMember;
import de.eq3.lib.groupadministration.GroupType;
import de.eq3.lib.groupadministration.IGroup;
import de.eq3.lib.util.Eq3Logger;

import java.util.LinkedList;
import java.util.List;

/**
 * Simple in memory DTO.
 */
public class Group {

    /**
     * The logger is registered under the controller's class, not Group.
     */
    private static Eq3Logger log = new Eq3Logger(GroupAdministrationController.class);
    private int id;
    private String name;
    private String groupDeviceName;
    private List<GroupMember> groupMembers;
    private GroupType groupType;

    /**
     * This is always {@code false} if this DTO was created by the value constructor.
     */
    private boolean isSingleOperationForbidden = false;

    /**
     * Creates a new DTO from the given values
     */
    public Group(int id, String name, List<GroupMember> groupMembers, GroupType groupType) {
        this.id = id;
        this.name = name;
        // The value constructor stores the caller's list as given. A null list makes
        // addGroupMember throw.
        this.groupMembers = groupMembers;
        this.groupType = groupType;
    }

    /**
     * Retrieves a new DTO based on the group-information from {@link IGroup}.
     *
     * @param group the group to copy
     */
    public Group(IGroup group) {
        this.id = group.getId();
        this.name = group.getName();
        this.groupDeviceName = group.getGroupDeviceName();
        this.isSingleOperationForbidden = group.isGroupOperationOnly();
        // Copies the members into a new list, so later changes to this DTO's members do not touch
        // the source IGroup's list. The member objects themselves are shared.
        this.groupMembers = new LinkedList<GroupMember>();
        // Throws if the source group has no group definition.
        this.groupType = group.getGroupDefinition().getGroupType();
        for (GroupMember groupMember : group.getGroupMembers()) {
            this.groupMembers.add(groupMember);
        }
    }

    /**
     * @return the id
     */
    public int getId() {
        return id;
    }

    /**
     * @param id the id to set
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @param name the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the groupDeviceName
     */
    public String getGroupDeviceName() {
        return groupDeviceName;
    }

    /**
     * @param groupDeviceName the groupDeviceName to set
     */
    public void setGroupDeviceName(String groupDeviceName) {
        this.groupDeviceName = groupDeviceName;
    }

    /**
     * @return the groupMembers
     */
    public List<GroupMember> getGroupMembers() {
        // Returns the internal list, so callers can modify the DTO's members through it.
        return groupMembers;
    }

    /**
     * @param groupMembers the groupMembers to set
     */
    public void setGroupMembers(List<GroupMember> groupMembers) {
        this.groupMembers = groupMembers;
    }

    public void addGroupMember(GroupMember groupMember) {
        this.groupMembers.add(groupMember);

    }

    /**
     * @return the groupType
     */
    public GroupType getGroupType() {
        return groupType;
    }

    /**
     * @param groupType the groupType to set
     */
    public void setGroupType(GroupType groupType) {
        this.groupType = groupType;
    }

    /**
     * @return the isSingleOperationForbidden
     */
    public boolean isSingleOperationForbidden() {
        return isSingleOperationForbidden;
    }

}
