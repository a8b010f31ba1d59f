package de.eq3.lib.groupadministration;

import java.util.List;

/**
 * Knows the devices that may join groups.
 */
public interface IGroupMemberProvider {

    /**
     * The devices whose type the definition allows as members.
     */
    List<GroupMember> getSuitableGroupMembers(GroupDefinition groupDefinition);
}
