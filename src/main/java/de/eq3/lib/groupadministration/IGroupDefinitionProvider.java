package de.eq3.lib.groupadministration;

import java.util.List;

/**
 * Knows the kinds of groups that can be made.
 */
public interface IGroupDefinitionProvider {

    /**
     * Both lists describe the kinds of group that can be made, not the groups that exist.
     */
    List<GroupType> getAllPossibleGroupTypes();

    List<GroupDefinition> getAllGroupDefinitions();
}
