/*
 * Shared string keys for the event-bus DTOs: the JSON field names used by init and toJson, plus
 * event-bus address names. Reading and writing both go through these constants, so changing a
 * value changes the message format for every DTO that uses it. A message written with the old key
 * would then read back as missing: null, or the default that the reading init supplies.
 */
package de.eq3.cbcs.vertx.eventbus.dto;

public interface CommonEventBusIdentifier {

    // transfered objects
    public static final String JSON_ELEMENT_ACCESS_POINT_LIST = "list.accesspoint";
    public static final String JSON_ELEMENT_DEVICE_LIST = "list.device";
    public static final String JSON_ELEMENT_LINK_LIST = "list.link";

    // parameters
    public static final String JSON_ELEMENT_ACCESS_POINT_ID = "accesspoint.id";
    /**
     * AccessPointExchangeCommandDTO stores the replacement access point id under this key, next to
     * JSON_ELEMENT_ACCESS_POINT_ID, which holds the access point being replaced.
     */
    public static final String JSON_ELEMENT_ACCESS_POINT_EXCHANGE_ID = "accesspoint.exchange.id";
    public static final String JSON_ELEMENT_ACCESS_POINT_INCLUSIONMODE = "accesspoint.inclusionmode";
    public static final String JSON_ELEMENT_ACCESS_POINT_KEYPRESS_TYPE = "accesspoint.keypresstype";
    public static final String JSON_ELEMENT_ACCESS_POINT_DUTY_CYCLE_VALUE = "accesspoint.dutycycle";
    public static final String JSON_ELEMENT_ACCESS_POINT_DEFAULT_IP = "accesspoint.defaultip";
    public static final String JSON_ELEMENT_ACCESS_POINT_UPDATE_AVAILABLE = "accesspoint.update.available";
    public static final String JSON_ELEMENT_ACCESS_POINT_PACK_VERSION = "accesspoint.pack.version";
    public static final String JSON_ELEMENT_EXCLUSION_SEND_REQUEST = "exclusion.sendRequest";
    /**
     * DeviceCommandDTO reads and writes the target device id under this key.
     */
    public static final String JSON_ELEMENT_DEVICE_ID = "device.id";
    public static final String JSON_ELEMENT_DEVICE_TYPE = "device.type";
    public static final String JSON_ELEMENT_DEVICE_DESCR = "device.descr";
    public static final String JSON_ELEMENT_DEVICE_TYPE_ID = "device.type.id";
    public static final String JSON_ELEMENT_DEVICE_DESCRIPTION_ID = "device.descr.id";
    public static final String JSON_ELEMENT_DEVICE_VERSION = "device.version";
    public static final String JSON_ELEMENT_DEVICE_AVAILABLE_VERSION = "device.availableversion";
    public static final String JSON_ELEMENT_DEVICE_INCLUSIONSTATE = "device.inclusionstate";
    public static final String JSON_ELEMENT_DEVICE_UPDATESTATE = "device.updatestate";
    /**
     * DeviceChannelCommandDTO reads this integer and uses 0 when the key is absent.
     */
    public static final String JSON_ELEMENT_DEVICE_CHANNEL_INDEX = "device.channel";
    public static final String JSON_ELEMENT_DEVICE_II_ID = "device2.id";
    public static final String JSON_ELEMENT_DEVICE_II_CHANNEL_INDEX = "device2.channel";
    /**
     * Command, request id and caller id form the header that every BaseCommandDTO writes. The
     * command holds a BackendCommandType value string such as "device.value.set".
     */
    public static final String JSON_ELEMENT_HMIP_COMMAND = "command";
    public static final String JSON_ELEMENT_HMIP_REQUEST_ID = "request.id";
    public static final String JSON_ELEMENT_HMIP_CALLER_ID = "caller.id";
    public static final String JSON_ELEMENT_HMIP_NOTIFICATION_TYPE = "notification.type";
    /**
     * Nested JSON object that holds the parameter map of DeviceChannelValuesCommandDTO.
     */
    public static final String JSON_ELEMENT_HMIP_DEVICE_VALUES = "device.parameters.values";
    public static final String JSON_ELEMENT_HMIP_PARAMETER_NAME = "device.parameter.name";
    public static final String JSON_ELEMENT_INCLUSION_JD_KEY = "inclusion.joining.device.key";
    public static final String JSON_ELEMENT_INCLUSION_KEY_EXCHANGE = "inclusion.joining.key.exchange";
    public static final String JSON_ELEMENT_SUBSYSTEM_COMMAND = "subsystem.command";
    
    /**
     * Target address written by DeviceChannelValuesDeviantAddressCommandDTO, for example one of
     * its DEVIANT_ADDRESS_ALL_* strings.
     */
    public static final String JSON_ELEMENT_HMIP_DEVIANT_ADDRESS = "deviant.address";


    // Eventbus identifier
    public static final String QUEUE_BACKEND_COMMAND_HMIP = "backend.command.hmip";
    /**
     * These are event-bus address names, not JSON field keys.
     */
    public static final String QUEUE_BACKEND_NOTIFICATION_HMIP = "backend.notification.hmip";
    // Subsystem identifier
    public static final String QUEUE_CENTRAL_DEVICE_COMMAND_SUBSYSTEMS = "central.device.command.subsystems";



}
