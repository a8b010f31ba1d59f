/*
 * Runs one numeric group command for a session and returns JSON text, delegating all group logic
 * to GroupAdministrationService. The checks run in a fixed order: a non-empty session id, then at
 * least one group type, then the commands that need no Group body, then those that need a group
 * definition, then those that need an existing group found by id. Bodies and answers are converted
 * with Gson, and groups are answered as Group DTOs.
 */
package de.eq3.ccu.groupadministration.http.service;

import de.eq3.ccu.groupadministration.http.service.dto.Group;
import de.eq3.ccu.http.service.HttpErrorCodes;
import de.eq3.lib.groupadministration.GroupAdministrationService;
import de.eq3.lib.groupadministration.GroupDefinition;
import de.eq3.lib.groupadministration.GroupMember;
import de.eq3.lib.groupadministration.IGroup;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.Gson;

/**
 * The group operations of the group pages. Requests carry a Group DTO as JSON (checkGroupAssignment
 * a GroupMember); answers are JSON of Group DTOs, group types or members, or an HttpErrorCodes
 * value.
 */
public class GroupAdministrationController {

    /**
     * Command codes passed to handle; they are only compared, never stored.
     */
    public static final int LIST = 1;
    public static final int LIST_POSSIBLE_GROUPS = 2;
    public static final int CREATE = 3;
    public static final int EDIT = 4;
    public static final int SAVE = 5;
    public static final int DELETE = 6;
    public static final int ADD_DEVICE = 7;
    public static final int SUITABLE_GROUP_MEMBERS = 8;
    public static final int ASSIGNED_GROUP_MEMBERS = 9;
    public static final int CONFIGURE_DEVICES = 10;
    public static final int CHECK_GROUP_ASSIGNMENT = 11;

    private final Gson gson = new Gson();
    private final GroupAdministrationService service;

    public GroupAdministrationController(GroupAdministrationService service) {
        this.service = service;
    }

    public String handle(int command, String sid, String body) throws IOException {
        // Only the presence of a session id is checked here; any non-empty string passes.
        if (sid == null || sid.isEmpty()) {
            return HttpErrorCodes.INVALID_SESSION;
        }
        // With no group types, every command, including LIST, answers NO_GROUP_TYPES.
        if (service.getPossibleGroupTypes().isEmpty()) {
            return HttpErrorCodes.NO_GROUP_TYPES;
        }
        if (command == LIST) {
            return gson.toJson(toDtos(service.getGroups()));
        }
        if (command == LIST_POSSIBLE_GROUPS) {
            return gson.toJson(service.getPossibleGroupTypes());
        }
        if (command == CHECK_GROUP_ASSIGNMENT) {
            // An empty body gives null from Gson, which is answered with NO_SERIAL_NUMBER just
            // like a member without an address.
            GroupMember member = gson.fromJson(body, GroupMember.class);
            if (member == null || member.getAddress() == null) {
                return HttpErrorCodes.NO_SERIAL_NUMBER;
            }
            return gson.toJson(toDtos(service.getGroupsOfMember(member.getAddress())));
        }
        // Every remaining command reads a Group DTO; a missing body is answered with the JSON text
        // "null".
        Group request = gson.fromJson(body, Group.class);
        if (request == null) {
            return gson.toJson(null);
        }
        // A missing member list counts as empty: SAVE then stores a group with no members, and
        // ADD_DEVICE answers NO_SERIAL_NUMBER.
        List<GroupMember> requestMembers = request.getGroupMembers() == null ? new ArrayList<GroupMember>() : request.getGroupMembers();
        if (command == CREATE || command == SUITABLE_GROUP_MEMBERS) {
            GroupDefinition definition = service.getGroupDefinition(request.getGroupType());
            // An unknown group type gets the same answer code as having no group types at all.
            if (definition == null) {
                return HttpErrorCodes.NO_GROUP_TYPES;
            }
            if (command == SUITABLE_GROUP_MEMBERS) {
                return gson.toJson(service.getSuitableGroupMembers(definition));
            }
            return toJson(service.createGroup(request.getName(), definition, requestMembers));
        }
        // Only the id of the request is used to find the group. An unknown id is answered with
        // "null", so an unknown command code with an unknown id never reaches the default branch.
        IGroup group = service.getGroup(request.getId());
        if (group == null) {
            return gson.toJson(null);
        }
        switch (command) {
        case EDIT:
            return toJson(group);
        case SAVE:
            return toJson(service.saveGroup(group.getId(), request.getName(), requestMembers));
        case DELETE:
            return toJson(service.deleteGroup(group.getId()));
        case ADD_DEVICE:
            if (requestMembers.isEmpty()) {
                return HttpErrorCodes.NO_SERIAL_NUMBER;
            }
            // The new list holds the current members, then the requested ones, with no removal of
            // duplicates. Members [A] plus request [B] are saved as [A, B] under the group's
            // current name.
            List<GroupMember> members = new ArrayList<GroupMember>(group.getGroupMembers());
            members.addAll(requestMembers);
            return toJson(service.saveGroup(group.getId(), group.getName(), members));
        case ASSIGNED_GROUP_MEMBERS:
            return gson.toJson(group.getGroupMembers());
        case CONFIGURE_DEVICES:
            // The answer is the group as it was before, not a result of the configuration.
            service.configureDevices(group);
            return toJson(group);
        default:
            throw new IllegalArgumentException("Unknown group command " + command);
        }
    }

    private String toJson(IGroup group) {
        return gson.toJson(new Group(group));
    }

    /**
     * Shared by LIST and CHECK_GROUP_ASSIGNMENT; an empty group list gives the JSON "[]".
     */
    private static List<Group> toDtos(List<IGroup> groups) {
        List<Group> dtos = new ArrayList<Group>();
        for (IGroup group : groups) {
            dtos.add(new Group(group));
        }
        return dtos;
    }
}
