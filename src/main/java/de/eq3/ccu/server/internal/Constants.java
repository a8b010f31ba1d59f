/*
 * Collects the string and number constants shared by the server: HTTP context paths, jPages
 * controller paths built by concatenation from JPAGES_PREFIX, event bus queue names, default file
 * paths and ports, and configuration property keys. Every value is a compile-time constant, which
 * Java inlines into the classes that read it, so changing one requires recompiling those classes
 * as well.
 */
package de.eq3.ccu.server.internal;

/**
 * Constants and configuration entries.
 */
public interface Constants {
    /**
     * HTTP context for all requests that go to the BidCos interface (/bidcos)
     */
    public final static String BIDCOS_CONTEXT = "/bidcos";
    /**
     * HTTP context for all requests that go to the group management (/groups)
     */
    public final static String GROUP_CONTEXT = "/groups";

    // Constants for communication with jPages

    // 1)root userinterface of HMServer
    // http://localhost:9292/pages/jpages
    public final static String JPAGES_CONTEXT = "http://localhost:9292/pages/jpages";

    // 2)group controller of the jPages
    // http://localhost:9292/pages/jpages/group
    public final static String JPAGES_PREFIX = "/pages/jpages";
    /**
     * Resolves to /pages/jpages/group; each GroupController path below appends a segment that
     * starts with a slash, so the delete path, for example, is /pages/jpages/group/delete.
     */
    public final static String JPAGES_GROUP_BASE_PATH = JPAGES_PREFIX + "/group";

    // 2.1)GroupController methods 
    // Constants for the GroupController of jpages
    public final static String JPAGES_GROUP_DELETE_PATH = JPAGES_GROUP_BASE_PATH + "/delete";
    /**
     * Gives /pages/jpages/group/suitableGroupMembers; the assigned-members path that follows
     * differs only in its last segment.
     */
    public final static String JPAGES_GROUP_SUITABLE_GROUP_MEMBERS_PATH = JPAGES_GROUP_BASE_PATH + "/suitableGroupMembers";
    public final static String JPAGES_GROUP_ASSIGNED_GROUP_MEMBERS_PATH = JPAGES_GROUP_BASE_PATH + "/assignedGroupMembers";
    public final static String JPAGES_GROUP_SAVE_PATH = JPAGES_GROUP_BASE_PATH + "/save";
    public final static String JPAGES_GROUP_EDIT_PATH = JPAGES_GROUP_BASE_PATH + "/edit";
    public final static String JPAGES_GROUP_ADD_DEVICE_PATH = JPAGES_GROUP_BASE_PATH + "/addDevice";
    public final static String JPAGES_GROUP_CREATE_PATH = JPAGES_GROUP_BASE_PATH + "/create";
    public final static String JPAGES_GROUP_LIST_PATH = JPAGES_GROUP_BASE_PATH + "/list";
    public final static String JPAGES_GROUP_LIST_POSSIBLE_GROUPS_PATH = JPAGES_GROUP_BASE_PATH + "/listPossibleGroups";
    /**
     * The path ends in the plural segment /configureDevices, giving
     * /pages/jpages/group/configureDevices, whatever the singular in the constant name suggests.
     */
    public final static String JPAGES_GROUP_CONFIGURE_DEVICE_PATH = JPAGES_GROUP_BASE_PATH + "/configureDevices";
    public final static String JPAGES_GROUP_CHECK_GROUP_ASSIGNMENT_PATH = JPAGES_GROUP_BASE_PATH + "/checkGroupAssignment";

    // 3)DiagramControlController
    public final static String JPAGES_DIAGRAM_CONTROL_BASE_PATH = JPAGES_PREFIX + "/diagram/control";  
    /**
     * Equals the base path itself, /pages/jpages/diagram/control, so the main view uses the bare
     * controller path with no extra segment.
     */
    public final static String JPAGES_DIAGRAM_CONTROL_MAIN_PATH = JPAGES_DIAGRAM_CONTROL_BASE_PATH;
    /**
     * Gives /pages/jpages/diagram/control/show; the settings and export paths follow the same
     * pattern with their own segment.
     */
    public final static String JPAGES_DIAGRAM_CONTROL_SHOW_PATH = JPAGES_DIAGRAM_CONTROL_BASE_PATH + "/show";
    public final static String JPAGES_DIAGRAM_CONTROL_SETTINGS_PATH = JPAGES_DIAGRAM_CONTROL_BASE_PATH + "/settings";
    public final static String JPAGES_DIAGRAM_CONTROL_EXPORT_PATH = JPAGES_DIAGRAM_CONTROL_BASE_PATH + "/export";

    // 4)DiagramSettingsController
    public final static String JPAGES_DIAGRAM_SETTINGS_BASE_PATH = JPAGES_PREFIX + "/diagram/settings";
    /**
     * Like the diagram control main path, this is just the base, /pages/jpages/diagram/settings.
     */
    public final static String JPAGES_DIAGRAM_SETTINGS_MAIN_PATH = JPAGES_DIAGRAM_SETTINGS_BASE_PATH;
    public final static String JPAGES_DIAGRAM_SETTINGS_DELETE_PATH = JPAGES_DIAGRAM_SETTINGS_BASE_PATH + "/delete";
    /**
     * Gives /pages/jpages/diagram/settings/showDiagramType.
     */
    public final static String JPAGES_DIAGRAM_SETTINGS_SHOW_DIAGRAM_TYPE_PATH = JPAGES_DIAGRAM_SETTINGS_BASE_PATH + "/showDiagramType";
    public final static String JPAGES_DIAGRAM_SETTINGS_SHOW_ADD_PATH = JPAGES_DIAGRAM_SETTINGS_BASE_PATH + "/showAdd";
    public final static String JPAGES_DIAGRAM_SETTINGS_SHOW_EDIT_PATH = JPAGES_DIAGRAM_SETTINGS_BASE_PATH + "/showEdit";
    public final static String JPAGES_DIAGRAM_SETTINGS_SAVE_PATH = JPAGES_DIAGRAM_SETTINGS_BASE_PATH + "/save";
    public final static String JPAGES_DIAGRAM_SETTINGS_REMOVE_DATA_SOURCE_PATH = JPAGES_DIAGRAM_SETTINGS_BASE_PATH + "/removeDataSource";
    public final static String JPAGES_DIAGRAM_SETTINGS_ADD_DATA_SOURCE_PATH = JPAGES_DIAGRAM_SETTINGS_BASE_PATH + "/addDataSource";
    /**
     * The active, operable and visible paths each append one flag segment, for example
     * /pages/jpages/diagram/settings/visible.
     */
    public final static String JPAGES_DIAGRAM_SETTINGS_ACTIVE_PATH = JPAGES_DIAGRAM_SETTINGS_BASE_PATH + "/active";
    public final static String JPAGES_DIAGRAM_SETTINGS_OPERABLE_PATH = JPAGES_DIAGRAM_SETTINGS_BASE_PATH + "/operable";
    public final static String JPAGES_DIAGRAM_SETTINGS_VISIBLE_PATH = JPAGES_DIAGRAM_SETTINGS_BASE_PATH + "/visible";

    // 5)DiagramControl 
    public final static String JPAGES_DIAGRAM_NEW_DIAGRAM_DIALOG_PATH = JPAGES_PREFIX + "/diagram/NewDiagramDialog.htm";

    // 6)RrdStorageSettingsController
    public final static String JPAGES_STORAGE_SETTINGS_BASE_PATH = JPAGES_PREFIX + "/system/StorageSettings/";
    /**
     * The storage settings base already ends with a slash, so these suffixes leave it out; show
     * yields /pages/jpages/system/StorageSettings/show, and a leading slash here would produce a
     * double slash.
     */
    public final static String JPAGES_STORAGE_SETTINGS_SHOW_PATH = JPAGES_STORAGE_SETTINGS_BASE_PATH + "show";
    public final static String JPAGES_STORAGE_SETTINGS_INITIALIZE_PATH = JPAGES_STORAGE_SETTINGS_BASE_PATH + "initialize";
    public final static String JPAGES_STORAGE_SETTINGS_EJECT_PATH = JPAGES_STORAGE_SETTINGS_BASE_PATH + "eject";
    public final static String JPAGES_STORAGE_SETTINGS_BACKUP_PATH = JPAGES_STORAGE_SETTINGS_BASE_PATH + "backup";
    /**
     * Built from JPAGES_PREFIX rather than the storage base, giving
     * /pages/jpages/system/StorageSettingsDialog.htm, which sits beside the StorageSettings
     * folder, not inside it.
     */
    public final static String JPAGES_STORAGE_SETTINGS_DIALOG_PATH = JPAGES_PREFIX + "/system/StorageSettingsDialog.htm";

    // 7)DeviceFirmwareController
    public final static String JPAGES_DEVICE_FIRMWARE_CONTROLLER_BASE_PATH = JPAGES_PREFIX + "/system/DeviceFirmware/";
    /**
     * This base also ends with a slash, giving /pages/jpages/system/DeviceFirmware/deleteFirmware;
     * the changelog and add paths are built the same way.
     */
    public final static String JPAGES_DEVICE_FIRMWARE_DELETE_PATH = JPAGES_DEVICE_FIRMWARE_CONTROLLER_BASE_PATH + "deleteFirmware";
    public final static String JPAGES_DEVICE_FIRMWARE_SHOW_CHANGELOG_PATH = JPAGES_DEVICE_FIRMWARE_CONTROLLER_BASE_PATH + "showChangelog";
    public final static String JPAGES_DEVICE_FIRMWARE_ADD_FIRMWARE_PATH = JPAGES_DEVICE_FIRMWARE_CONTROLLER_BASE_PATH + "addFirmware";

    // 8)DeviceFirmwareController
    public final static String JPAGES_DEVICE_FIRMWARE_BASE_PATH = JPAGES_PREFIX + "/devicefirmware";
    /**
     * Equals /pages/jpages/devicefirmware, a path separate from the /system/DeviceFirmware/ base
     * above; the two differ in both location and letter case.
     */
    public final static String JPAGES_DEVICE_FIRMWARE_MAIN_PATH = JPAGES_DEVICE_FIRMWARE_BASE_PATH;

    // 9)EnergyPriceController
    public final static String JPAGES_ENERGY_PRICE_BASE_PATH = JPAGES_PREFIX + "/system/EnergyPriceController/";
    /**
     * Gives /pages/jpages/system/EnergyPriceController/readPricePerKWh; the save path differs only
     * in its last segment.
     */
    public final static String JPAGES_ENERGY_PRICE_READ_PRICE_PER_KWH_PATH = JPAGES_ENERGY_PRICE_BASE_PATH + "readPricePerKWh";
    public final static String JPAGES_ENERGY_PRICE_SAVE_PRICE_PER_KWH_PATH = JPAGES_ENERGY_PRICE_BASE_PATH + "savePricePerKWh";

    // 10)CouplingController
    public final static String JPAGES_COUPLING_BASE_PATH = JPAGES_PREFIX + "/system/Coupling/";
    /**
     * Gives /pages/jpages/system/Coupling/show; scanGateway, getGatewayIP and isScanning are
     * appended to the same slash-terminated base.
     */
    public final static String JPAGES_COUPLING_SHOW_PATH = JPAGES_COUPLING_BASE_PATH + "show";
    public final static String JPAGES_COUPLING_SCAN_GATEWAY_PATH = JPAGES_COUPLING_BASE_PATH + "scanGateway";
    public final static String JPAGES_COUPLING_GET_GATEWAY_IP = JPAGES_COUPLING_BASE_PATH + "getGatewayIP";
    public final static String JPAGES_COUPLING_IS_SCANNING = JPAGES_COUPLING_BASE_PATH + "isScanning";

    // Eventbus queues
    // The eventbus gets this namespaces when a communication to one of the components is wanted.
    /**
     * Name of the event bus queue the RpcMessageHandler listens to for BidCos-related messages.
     */
    public final static String QUEUE_EVENTBUS_BIDCOS = "rpc.api.bidcos";

    /**
     * Name of the event bus queue the RpcMessageHandler listens to for group-related messages.
     */
    public final static String QUEUE_EVENTBUS_GROUP = "rpc.api.group";

    // Networking
    public final static String HTTP_PROTOCOL_PREFIX = "http://";

	// General parameters
    public final static String ISO_8859_1 = "ISO-8859-1";
    public final static String LOCALHOST = "127.0.0.1";
    /**
     * The same port number appears literally in JPAGES_CONTEXT, so changing this default does not
     * change that URL, which has to be edited separately.
     */
    public final static int DEFAULT_SERVER_PORT = 9292;
    public final static int DEFAULT_REGA_PORT = 1999;
    /**
     * Absolute default paths; each has a PROP_* key below with a matching name, for example
     * PROP_HANDLER_FILE_PATH for this one.
     */
    public final static String DEFAULT_HANDLER_FILE_PATH = "/var/HMSERVER.handlers";
    public final static String DEFAULT_PAGE_TEMPLATE_PATH = "/opt/HMServer/pages";
    public final static String DEFAULT_GROUP_STORAGE_FILE_PATH = "/etc/config/groups.gson";
    public final static String DEFAULT_GROUP_DEFINITION_FILE_PATH = "/etc/config/groupdefinition.xml";
    public final static String DEFAULT_IP_VIRTUAL_DEVICES_FILE_PAT = "/etc/config/ipdevices.gson";
    public final static String DEFAULT_STARTED_FILE_PATH = "/var/status/HMServerStarted";
    public final static String DEFAULT_ESHLIGHT_SMARTHOME_USERDATA = "/etc/config/eshlight";

    // Keys and values
    //
    // General keys
    public final static String PROP_HM_SERVER_IP = "hmServerIp";
    public final static String PROP_HM_SERVER_PORT = "hmServerPort";
    /**
     * Holds the same text, regaIp, that HMServer uses as the PropertyHolder key for the Rega
     * address it takes from the configuration.
     */
    public final static String PROP_REGA_IP = "regaIp";
    public final static String PROP_REGA_PORT = "regaPort";
    public final static String PROP_HANDLER_FILE_PATH = "handlerFilePath";
    public final static String PROP_PAGE_TEMPLATE_PATH = "pageTemplatePath";
    public final static String PROP_INTERFACES_LIST_PATH = "interfacesListPath";
    public final static String PROP_DIAGRAM_TEMPLATE_PATH = "diagramTemplatePath";
    public final static String PROP_DIAGRAM_CONFIG_PATH = "diagramConfigPath";
    public final static String PROP_DIAGRAM_DATABASE_PATH = "diagramDatabasePath";
    public final static String PROP_GROUP_STORAGE_FILE_PATH = "groupStorageFilePath";
    public final static String PROP_GROUP_DEFINITION_FILE_PATH = "groupDefinitionFilePath";
    public final static String PROP_IP_VIRTUAL_DEVICES_FILE_PATH = "ipVirtualDevicesFilePath";
    /**
     * The key text is statusFilePath, not one derived from the constant name, so a configuration
     * must use statusFilePath to set this path.
     */
    public final static String PROP_STARTED_FILE_PATH = "statusFilePath";
    public final static String PROP_ESHLIGHT_SMARTHOME_USERDATA = "eshLightSmarthomeUserdata";
    public final static String PROP_DEBUG = "debug";

    // Subkeys
    public final static int GET_PROP_SERVER_PORT = 1;
    /**
     * Kept distinct from GET_PROP_SERVER_PORT, which is 1, because both are plain int codes listed
     * under the same subkey heading.
     */
    public final static int GET_PROP_REGA_PORT = 2;
}
