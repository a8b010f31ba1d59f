/*
 * Catalog of backend commands, each bound to the dotted string carried in the "command" JSON
 * field. getByValue maps an incoming string back to a constant. getCategory returns the text
 * before the first dot. getCommandDTO returns an empty DTO of the class that holds the fields the
 * command needs, for the caller to fill. BaseCommandDTO.init reads the command through getByValue
 * and toJson writes getValue(), so these strings are the format used on the wire, and changing one
 * breaks matching with existing senders.
 */
package de.eq3.cbcs.vertx.eventbus.dto.command;

public enum BackendCommandType {
    FIRMWARE_UPDATE_LOAD_ALL("common.firmware.load.all"),
    FIRMWARE_UPDATE_LOAD_TYPE("common.firmware.load.type"),
    FIRMWARE_UPDATE_LOAD_TYPES("common.firmware.load.types"),
    
    LIST_ACCESSPOINTS("common.accesspoints.list"),
    LIST_DEVICES("accesspoint.devices.list"),
    INCLUSION_ALL("accesspoint.inclusion.all"),
    INCLUSION_ONE("accesspoint.inclusion.one"),
    INCLUSION_ONE_WITH_KEY("accesspoint.inclusion.one.key"),
    INCLUSION_STOP("accesspoint.inclusion.stop"),
    COPROCESSOR_FACTORY_RESET("accesspoint.coprocessor.reset"),
    COPROCESSOR_GET_DUTY_CYCLE("accesspoint.coprocessor.dutycylce"),
    COPROCESSOR_GET_DEFAULT_IP("accesspoint.coprocessor.defaultIp"),
    COPROCESSOR_READD_LINKPARTNER("accesspoint.coprocessor.linkpartner.set"),
    ACCESSPOINT_EXCHANGE_INIT("accesspoint.exchange.init"),

    DEVICE_EXCLUDE("device.exclude"),
    DEVICE_VALUE_SET("device.value.set"),
    DEVICE_VALUE_SET_DEVIANT_ADDRESS("device.value.set.deviant.address"),
    DEVICE_VALUE_GET("device.value.get"),
    DEVICE_SERVICE_ASK("device.service.ask"),
    DEVICE_CONFIG_SET("device.config.set"),
    DEVICE_CONFIG_GET("device.config.get"),
    DEVICE_CONFIG_ASK("device.config.ask"),
    DEVICE_CONFIG_RESTORE("device.config.restore"),
    DEVICE_CONFIG_CLONE("device.config.clone"),
    DEVICE_DO_UPDATE("device.update.do"),
    DEVICE_DO_UPDATE_CANCEL_PENDING("device.update.do.pending.cancel"),

    LINK_CREATE("link.create"),
    LINK_REMOVE("link.remove"),
    LINKS_GET("link.list"),
    LINKS_ASK("link.ask"),
    LINK_CONFIG_SET("link.config.set"),
    LINK_CONFIG_GET("link.config.get"),
    LINK_CONFIG_ASK("link.config.ask"),
    ROUTING_TABLE_ASK("device.routing.table.ask"),
    
    ACCESSPOINT_BLACKLIST_ADD("accesspoint.blacklist.add"),
    ACCESSPOINT_BLACKLIST_REMOVE("accesspoint.blacklist.remove"),

    /**
     * getByValue returns this fallback for any string that matches no other constant.
     * getCommandDTO sends it to its default branch.
     */
    UNKNOWN("");

    /**
     * For every constant except UNKNOWN, the text before the first dot is one of these four
     * categories.
     */
    public static final String BACKEND_COMMAND_CATEGORY_COMMON = "common";
    public static final String BACKEND_COMMAND_CATEGORY_ACCESS_POINT = "accesspoint";
    public static final String BACKEND_COMMAND_CATEGORY_DEVICE = "device";
    public static final String BACKEND_COMMAND_CATEGORY_LINK = "link";
    public static final String BACKEND_COMMAND_SEPERATOR = ".";

    /**
     * Linear search over values() using equals, so matching is exact and case-sensitive. A null or
     * unmatched string gives UNKNOWN rather than null or an exception.
     */
    public static BackendCommandType getByValue(final String value) {
        for (final BackendCommandType commandType : values()) {
            if (commandType.getValue().equals(value)) {
                return commandType;
            }
        }
        return UNKNOWN;
    }

    private final String value;

    private BackendCommandType(final String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * Returns the text before the first dot: for example "device.value.set" gives "device" and
     * "accesspoint.blacklist.add" gives "accesspoint". Because the test is > 0, a value with no
     * dot, or one whose dot is at index 0, takes the else branch and comes back whole.
     */
    public String getCategory() {
        final int seperatorIndex = value.indexOf(BACKEND_COMMAND_SEPERATOR);
        if (seperatorIndex > 0) {
            return value.substring(0, seperatorIndex);

        } else {
            return value;
        }
    }

    /**
     * Returns a new, empty DTO of the class that matches this command's fields. Several commands
     * share one class. The command type is not set here, so it stays null until init or
     * setCommandType is called. Call init before toJson, or toJson fails on the null type.
     */
    public ICommandDTO getCommandDTO() {
        switch(this) {

        case COPROCESSOR_FACTORY_RESET:
        case COPROCESSOR_GET_DEFAULT_IP:
        case COPROCESSOR_GET_DUTY_CYCLE:
        case COPROCESSOR_READD_LINKPARTNER:
        case LIST_DEVICES:
        case INCLUSION_STOP:
        case INCLUSION_ALL:
        case ACCESSPOINT_BLACKLIST_REMOVE:
            // Each of these commands needs only the access point id beyond the base header.
            return new AccessPointCommandDTO();

        case INCLUSION_ONE_WITH_KEY:
            return new DeviceInclusionWithKeyCommandDTO();
            
        case ACCESSPOINT_EXCHANGE_INIT:
            return new AccessPointExchangeCommandDTO();

    	case ACCESSPOINT_BLACKLIST_ADD:
    		return new AccessPointBlackListCommandDTO();
    		
        case INCLUSION_ONE:
        case DEVICE_DO_UPDATE:
        case DEVICE_DO_UPDATE_CANCEL_PENDING:
        case DEVICE_SERVICE_ASK:
        case ROUTING_TABLE_ASK:
            return new DeviceCommandDTO();

        case DEVICE_EXCLUDE:
            return new DeviceExclusionCommandDTO();

        case DEVICE_VALUE_SET:
        case DEVICE_CONFIG_SET:
            return new DeviceChannelValuesCommandDTO();

        case DEVICE_VALUE_SET_DEVIANT_ADDRESS:
            return new DeviceChannelValuesDeviantAddressCommandDTO();

        case DEVICE_VALUE_GET:
        case DEVICE_CONFIG_GET:
        case DEVICE_CONFIG_ASK:
        case DEVICE_CONFIG_RESTORE:
        // The link listing commands are grouped here and get DeviceChannelCommandDTO, not
        // LinkCommandDTO.
        case LINKS_ASK:
        case LINKS_GET:
            return new DeviceChannelCommandDTO();

        case DEVICE_CONFIG_CLONE:
        case LINK_CREATE:
        case LINK_REMOVE:
        case LINK_CONFIG_ASK:
        case LINK_CONFIG_GET:
            return new LinkCommandDTO();

        case LINK_CONFIG_SET:
            return new LinkValuesCommandDTO();
    	
        case FIRMWARE_UPDATE_LOAD_TYPE:
        	return new DeviceTypeCommandDTO();
            
        case FIRMWARE_UPDATE_LOAD_TYPES:
            return new DeviceDescriptionCommandDTO();

        // Only FIRMWARE_UPDATE_LOAD_ALL, LIST_ACCESSPOINTS and UNKNOWN reach this branch, and they
        // carry just the base header.
        default:
            return new BaseCommandDTO();
        }
    }
}
