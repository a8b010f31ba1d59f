package de.eq3.lib.groupadministration;

import java.util.List;

/**
 * A group: members that are operated together through the group's device.
 */
public interface IGroup {

    int getId();

    String getName();

    /**
     * The address of the virtual device that stands for the group.
     */
    String getGroupDeviceName();

    boolean isGroupOperationOnly();

    GroupDefinition getGroupDefinition();

    /**
     * PersistentGroup returns its own internal list here, so changes to that list alter the group.
     */
    List<GroupMember> getGroupMembers();
}
