package de.eq3.cbcs.server.core.vertx.dto;

import de.eq3.cbcs.vertx.eventbus.dto.CommonEventBusIdentifier;

/**
 * The Interface that reflects all Objects being used in Vertx Eventbus (JSON Representation)
 */
public interface EventBusObjectIdentifier extends CommonEventBusIdentifier {

    /*
     * JSON Fields
     */

    public static final String JSON_ELEMENT_FRAME_DATA = "frame.data";

    /**
     * Key under which frames carry their timestamp; IncomingFrameDTO reads it as a long and falls
     * back to 0 when it is absent.
     */
    public static final String JSON_ELEMENT_FRAME_TIMESTAMP = "frame.timestamp";

    /**
     * Encrypted networkkey of the access point
     */
    public static final String JSON_ELEMENT_INCLUSION_ENCRYPTED_NWK_AP = "inclusion.networkkey.encrypted.ap";
    /**
     * The nonce of the access point
     */
    public static final String JSON_ELEMENT_INCLUSION_NONCE_AP = "inclusion.nonce.ap";
    /**
     * Address of the joining device
     */
    public static final String JSON_ELEMENT_INCLUSION_JD_ADDRESS = "inclusion.joining.device.address";
    /**
     * The new address of the joining device
     */
    public static final String JSON_ELEMENT_INCLUSION_JD_NEW_ADDRESS = "inclusion.joining.device.newaddress";
    /**
     * The MIC for the one-time-key
     */
    public static final String JSON_ELEMENT_INCLUSION_OTK_MIC = "inclusion.mic.otk";
    /**
     * The one-time-key
     */
    public static final String JSON_ELEMENT_INCLUSION_OTK = "inclusion.otk";
    /**
     * The MIC for the joining device
     */
    public static final String JSON_ELEMENT_INCLUSION_MIC_JD = "inclusion.mic.jd";
    /**
     * Nonce of joining device
     */
    public static final String JSON_ELEMENT_INCLUSION_NONCE_JD = "inclusion.nonce.jd";
    /**
     * Nonce of key server
     */
    public static final String JSON_ELEMENT_INCLUSION_NONCE_KS = "inclusion.nonce.ks";
    /**
     * Mic for the network key
     */
    public static final String JSON_ELEMENT_INCLUSION_NWK_MIC = "inclusion.networkkey.mic";
    /**
     * Encrypted networkkey of the joining device
     */
    public static final String JSON_ELEMENT_INCLUSION_ENCRYPTED_NWK_JD = "inclusion.networkkey.encrypted.jd";
    /**
     * The sgtin of the joining device
     */
    public static final String JSON_ELEMENT_INCLUSION_JD_SGTIN = "inclusion.joining.device.id";
    /**
     * The operation mode of the joining device
     */
    public static final String JSON_ELEMENT_INCLUSION_JD_OPERATION_MODE = "inclusion.joining.device.operation.mode";
    /**
     * The key mode of the access point
     */
    public static final String JSON_ELEMENT_INCLUSION_KEY_MODE_LOCAL = "inclusion.key.mode.local";
    /**
     * Accepted?
     */
    public static final String JSON_ELEMENT_INCLUSION_ACCEPTED = "inclusion.accepted";
    /**
     * Field holding value for device parameter update
     */
    public static final String JSON_ELEMENT_HMIP_PARAMETER_VALUE = "device.parameter.value";
    /**
     * Command for the persistence layer service
     */
    public static final String JSON_ELEMENT_PERSISTENCE_COMMAND = "persistence.command";
    /**
     * Command for the update handler
     */
    public static final String JSON_ELEMENT_FIRMWARE_UPDATE_COMMAND = "firmwareupdate.command";
    /**
     * Update Notifications for clients
     */
    public static final String JSON_ELEMENT_FIRMWARE_UPDATE_NOTIFICATION = "firmwareupdate.notification";
    /**
     * Array of ids to load
     */
    public static final String JSON_ELEMENT_FIRMWARE_UPDATE_LOAD_SELECTION = "firmwareupdate.loadselection";
    /**
     * Command for the AccessPoint to update itself
     */
    public static final String JSON_ELEMENT_ACCESS_POINT_COMMAND_FIRMWARE_UPDATE = "access.point.command.firmware.update";
    /**
     * Command (with data) for the Access Point to close the TCP/IP Connection
     */
    public static final String JSON_ELEMENT_ACCESS_POINT_COMMAND_CLOSE_CONNECTION = "access.point.command.close.connection";

    /**
     * Command to set a new value for the RFD Event Proxy filter
     */
    public static final String JSON_ELEMENT_RFD_EVENT_PROXY_COMMAND_TYPE = "backend.rfd.event.proxy.command.type";

    /**
     * Commands for RFD Event Proxy Control
     */
    public static final String JSON_ELEMENT_RFD_EVENT_PROXY_COMMAND_VALUE = "backend.rfd.event.proxy.command.value";

    /*
     * Queue Names
     */
    public static final String QUEUE_KEYSERVER_RESPONSE_HMIP = "keyserver.in.hmip";
    /**
     * Event bus addresses. Sender and consumer must use the same constant, because a changed
     * string silently splits them onto different addresses and nothing fails at compile time.
     */
    public static final String QUEUE_KEYSERVER_REQUEST_HMIP = "keyserver.out.hmip";
    /**
     * Paired with QUEUE_RF_IN_HMIP; the "out" and "in" suffixes name the two directions of radio
     * traffic, so the two must stay distinct.
     */
    public static final String QUEUE_RF_OUT_HMIP = "rf.out.hmip";
    /**
     * Address on which incoming radio frames travel, in the form carried by IncomingFrameDTO.
     */
    public static final String QUEUE_RF_IN_HMIP = "rf.in.hmip";
    /**
     * Each firmware update address names a separate consumer: the loader, the handler response,
     * client notifications and the subsystem command.
     */
    public static final String QUEUE_FIRMWARE_UPDATE_LOADER_COMMAND = "firmware.update.loader.command";
    public static final String QUEUE_FIRMWARE_UPDATE_HANDLER_RESPONSE = "firmware.update.handler.response";
    public static final String QUEUE_FIRMWARE_UPDATE_NOTIFICATION = "firmware.update.notification";
    public static final String QUEUE_FIRMWARE_UPDATE_SUB_COMMAND = "firmware.update.subsystem.command";
    /**
     * Address for the transaction subsystem.
     */
    public static final String QUEUE_TRANSACTION_SUBSYSTEM = "transaction.subsystem";
    /**
     * Persistence addresses. The proxy control address is a separate address, so control messages
     * do not pass through the main persistence consumer.
     */
    public static final String QUEUE_PERSISTENCE_HMIP = "persistence.hmip";
    /**
     * Separate address so proxy control messages reach their own consumer rather than the main
     * persistence one.
     */
    public static final String QUEUE_PERSISTENCE_HMIP_PROXY_CONTROL = "persistence.hmip.proxy.control";
    /**
     * For HAP technology only. Queue for outgoing direct calls to an access point.
     */
    public static final String QUEUE_HAP_OUTGOING_DIRECT_CALLS = "access.point.outgoing.direct.calls";
    /**
     * Queue to control the filter logic for the RFD Event Proxy Verticle
     */
    public static final String QUEUE_RFD_EVENT_PROXY_CONTROL = "backend.rfd.event.proxy.control";

    /*
     * Shared Map Names
     */
    /**
     * Map to link between AP->Backend worker
     */
    public static final String SHARED_MAP_HMIP_ACCESSPOINTID_COMMADAPTER = "localserver.hmip.trx.comm.adapter";
    /**
     * Map to have access to AP meta data
     */
    public static final String SHARED_MAP_HMIP_ACCESSPOINTID_ACCESSPOINT = "devicemanagement.hmip.accesspoints";
    /**
     * Map to have access to device meta data
     */
    public static final String SHARED_MAP_HMIP_DEVICEID_DEVICE = "devicemanagement.hmip.devices";
    /**
     * Map to have access to device types
     */
    public static final String SHARED_MAP_HMIP_DEVICETYPES = "devicemanagement.hmip.devicetypes";
    /**
     * Shared map names are looked up by string, so every verticle sharing a map must use exactly
     * this value.
     */
    public static final String SHARED_MAP_HMIP_FIRMWARE_IMAGES = "server.core.vertx.firmwareimages";
    /**
     * Shared map name for the legacy response queue.
     */
    public static final String SHARED_MAP_LEGACY_RESPONSE_QUEUE = "legacy.response.queue";
    /**
     * Shared map name for legacy clients.
     */
    public static final String SHARED_MAP_LEGACY_CLIENTS = "legacy.clients";

    /**
     * Map to have access to devices and their keys
     */
    public static final String SHARED_MAP_HMIP_DEVICEID_KEY = "devicemanagment.hmip.devices.keys";

    /**
     * Queue for shutting down the scheduler worker
     */
    public static final String QUEUE_BACKEND_SCHEDULER_SHUTDOWN = "scheduler.shutdown";

    /**
     * Queue for terminating the HAP TCP/IP connection of a particular access point
     */
    public static final String QUEUE_NAME_HAP_CONNECTION_TERMINATE = "access.point.connection.terminate";

    /**
     * This shared map contains a blacklist of access point ids.
     */
    public static final String SHARED_MAP_HMIP_ACCESSPOINTID_BLACKLIST = "server.hmip.core.access.point.blacklist";

    /**
     * This map holds exchange metadata per access point
     */
    public static final String SHARED_MAP_HMIP_ACCESSPOINTID_EXCHANGE_METADATA = "server.hmip.core.access.point.exchange.metadata";

}
