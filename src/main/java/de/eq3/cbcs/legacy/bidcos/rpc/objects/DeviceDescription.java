/*
 * A mutable holder for one device or channel. DeviceUtil fills it and compares the server's copy
 * with the client's using equals. Equality and hash are both computed over one array holding all
 * sixteen fields, so they always agree, and a field added to the class only counts once it is
 * added to values().
 */
package de.eq3.cbcs.legacy.bidcos.rpc.objects;

import java.util.Arrays;

/**
 * The description of a device or channel, sent as a struct of its fields in upper snake case
 * (PARENT_TYPE, PARAM_SETS, ...). Descriptions are equal when all their fields are.
 */
public class DeviceDescription {

    private String type;
    private String address;
    /**
     * Null unless set. DeviceUtil sets it only on channel entries, to the device address.
     */
    private String parent;
    private String parentType;
    /**
     * Child channel addresses. DeviceUtil sets them only on device entries.
     */
    private String[] children;
    private String[] paramSets;
    private String linkSourceRoles;
    private String linkTargetRoles;
    private String group;
    private String[] teamChannels;
    private String team;
    private String teamTag;
    private String interfaceSerialNumber;
    private String firmwareVersion;
    private String availableFirmwareVersion;
    private int flags;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setParent(String parent) {
        this.parent = parent;
    }

    public void setParentType(String parentType) {
        this.parentType = parentType;
    }

    public String[] getChildren() {
        return children;
    }

    public void setChildren(String[] children) {
        this.children = children;
    }

    public void setParamSets(String[] paramSets) {
        this.paramSets = paramSets;
    }

    public void setLinkSourceRoles(String linkSourceRoles) {
        this.linkSourceRoles = linkSourceRoles;
    }

    public void setLinkTargetRoles(String linkTargetRoles) {
        this.linkTargetRoles = linkTargetRoles;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public void setTeamChannels(String[] teamChannels) {
        this.teamChannels = teamChannels;
    }

    public void setTeam(String team) {
        this.team = team;
    }

    public void setTeamTag(String teamTag) {
        this.teamTag = teamTag;
    }

    public void setInterfaceSerialNumber(String interfaceSerialNumber) {
        this.interfaceSerialNumber = interfaceSerialNumber;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public void setAvailableFirmwareVersion(String availableFirmwareVersion) {
        this.availableFirmwareVersion = availableFirmwareVersion;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    /**
     * Must list every field: a field left out here is ignored by equals and hashCode, and
     * DeviceUtil would not resend a description that differs only in that field.
     */
    private Object[] values() {
        return new Object[] { type, address, parent, parentType, children, paramSets, linkSourceRoles, linkTargetRoles, group, teamChannels, team, teamTag, interfaceSerialNumber, firmwareVersion, availableFirmwareVersion, flags };
    }

    @Override
    public boolean equals(Object other) {
        // deepEquals compares the String[] fields by content, so two distinct but equal children
        // arrays match. A null field matches only null.
        return other instanceof DeviceDescription && Arrays.deepEquals(values(), ((DeviceDescription) other).values());
    }

    @Override
    public int hashCode() {
        // deepHashCode hashes arrays by content, consistent with equals.
        return Arrays.deepHashCode(values());
    }

    @Override
    public String toString() {
        // Type, then address, separated by one space. Only these two fields are shown.
        return type + " " + address;
    }
}
