package de.eq3.lib.groupadministration;

/**
 * A member of a group: the address of a device channel and its type.
 */
public class GroupMember {

    private final String address;
    private final String type;

    /**
     * Both values are stored as given; neither is checked, so either may be null.
     */
    public GroupMember(String address, String type) {
        this.address = address;
        this.type = type;
    }

    public String getAddress() {
        return address;
    }

    public String getType() {
        return type;
    }
}
