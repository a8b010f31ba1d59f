package de.eq3.lib.groupadministration;

import java.util.List;

/**
 * What a group of a type may hold: the device types of its members.
 */
public class GroupDefinition {

    private final GroupType groupType;
    private final List<String> memberTypes;

    public GroupDefinition(GroupType groupType, List<String> memberTypes) {
        this.groupType = groupType;
        // Kept as passed, not copied, so later changes by the caller show here.
        this.memberTypes = memberTypes;
    }

    public GroupType getGroupType() {
        return groupType;
    }

    public List<String> getMemberTypes() {
        return memberTypes;
    }
}
