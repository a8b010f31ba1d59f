/*
 * Names a kind of group. Instances with the same name are equal and hash alike, so they work as
 * map keys and in equals-based lookups.
 */
package de.eq3.lib.groupadministration;

/**
 * The kind of a group, e.g. DIMMER_GROUP; equal by name.
 */
public class GroupType {

    private final String name;

    public GroupType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object other) {
        // The name must not be null, since both equals and hashCode call it.
        return other instanceof GroupType && name.equals(((GroupType) other).name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
