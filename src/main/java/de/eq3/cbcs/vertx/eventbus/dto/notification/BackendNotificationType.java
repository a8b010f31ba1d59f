/*
 * Maps the integer notification codes used in messages to named constants, and picks the DTO class
 * that holds each kind of notification. getByValue turns a received integer into a constant and
 * falls back to UNKNOWN when nothing matches. getNotificationDTO then returns a new, empty
 * instance of the DTO subclass for that constant, and several constants share one class. The codes
 * are not contiguous: 28 to 39 and 55 have no constant.
 */
package de.eq3.cbcs.vertx.eventbus.dto.notification;

public enum BackendNotificationType {

    /**
     * Fallback for any code that has no constant, and the default BaseNotificationDTO.init uses
     * when "notification.type" is missing.
     */
    UNKNOWN(-1),
    RESPONSE_ACK(0),
    RESPONSE_NAK(1),
    TIMEOUT(2),
    AP_BUSY(3),
    UNKNOWN_ACCESS_POINT(4),
    UNKNOWN_DEVICE(5),
    WRONG_ACCESS_POINT(6),
    UNKNOWN_PARAMETER(7),
    INVALID_PARAMETER_VALUE(8),
    RESPONSE_CONFIG_DATA(9),
    RESPONSE_STATUS_DATA(10),
    INVALID_CHANNEL(11),
    UNREACH(12),
    STACK_BUSY(13),
    DUTY_CYCLE(14),
    SUBSYSTEM_GET_LINKS_FINISHED(15),
    SUBSYSTEM_GET_CONFIG_NOT_SUPPORTED(16),
    TRANSMISSION_PENDING(17),
    INVALID_DEVICE_TYPE(18),
    RESPONSE_DEVICE_LIST(19),
    RESPONSE_ACCESSPOINT_LIST(20),
    RESPONSE_LINK_LIST(21),
    RESPONSE_SERVICE_DATA(22),
    RESPONSE_SERVICE_DATA_FINISHED(23),
    RESPONSE_ROUTING_TABLE(24),
    MISSING_NON_OPTIONAL_PARAMETER(25),
    RESPONSE_ACCESSPOINT_EXCHANGE_REJECTED(26),
    RESPONSE_ACCESSPOINT_EXCHANGE_SUCCESSFULL(27),
    /**
     * Numbering jumps from 27 to 40 here, so getByValue maps the values 28 to 39 to UNKNOWN.
     */
    DEVICE_INCLUDED(40),
    DEVICE_EXCLUDED(41),
    RECEIVED_STATUS_DATA(42),
    RECEIVED_CONFIG_DATA(43),
    DEVICE_REINCLUDED(44),
    ACCESS_POINT_DISCONNECTED(45),
    ACCESS_POINT_CONNECTED(46),
    ACCESS_POINT_KEYPRESS(47),
    DEVICE_READY_FOR_UPDATE(48),
    DUTY_CYCLE_EVENT(49),
    DEVICE_INCLUSION_REQUESTED(50),
    CENTRAL_DEVICE_COMMAND(51),
    ACCESS_POINT_FIRMWARE_INFORMATION(52),
    ACCESS_POINT_RESET(53),
    ACCESS_POINT_INCLUSION_MODE_ACTIVE(54),
    /**
     * Value 55 is skipped, so a received 55 also becomes UNKNOWN.
     */
    ACCESS_POINT_INCLUSION_MODE_INACTIVE(56),
    DEVICE_INCLUSION_REJECTED(57),
    DEVICE_UPDATE_STATE_CHANGED(58),
    DEFAULT_IP_EVENT(59),
    DEVICE_CONFIGURATION_PENDING_CHANGED(60),;

    /**
     * The integer that BaseNotificationDTO.toJson writes as "notification.type" and that
     * getByValue matches on.
     */
    private final int value;

    private BackendNotificationType(int value) {
        this.value = value;
    }


    /**
     * Scans values() in declaration order and returns the first constant whose value equals the
     * argument. No two constants share a value, so at most one can match: 42 gives
     * RECEIVED_STATUS_DATA, and 55 or 100 give UNKNOWN. Each call walks the whole array in the
     * worst case.
     */
    public static BackendNotificationType getByValue(int value) {
        for (BackendNotificationType notificationType : BackendNotificationType.values()) {
            if (notificationType.getValue() == value)
                return notificationType;
        }
        return UNKNOWN;
    }

    public int getValue() {
        return value;
    }

    /**
     * Returns a new instance on every call, so callers never share a DTO. The instance has only
     * what its constructor sets, and CENTRAL_DEVICE_COMMAND is the one case whose constructor
     * presets caller id, request id and type.
     */
    public INotificationDTO getNotificationDTO() {
        switch (this) {
            case ACCESS_POINT_CONNECTED:
            case ACCESS_POINT_DISCONNECTED:
            case ACCESS_POINT_INCLUSION_MODE_ACTIVE:
            case ACCESS_POINT_INCLUSION_MODE_INACTIVE:
            case ACCESS_POINT_RESET:
                return new AccessPointNotificationDTO();
            case ACCESS_POINT_FIRMWARE_INFORMATION:
                return new AccessPointFirmwareInformationNotificationDTO();
            case ACCESS_POINT_KEYPRESS:
                return new AccessPointKeyPressNotificationDTO();
            case CENTRAL_DEVICE_COMMAND:
                return new CentralDeviceCommandNotificationDTO();
            case DEVICE_EXCLUDED:
            case DEVICE_INCLUSION_REJECTED:
            case UNREACH:
                return new DeviceNotificationDTO();
            case DEVICE_INCLUSION_REQUESTED:
                return new DeviceInclusionRequestedNotificationDTO();
            case DEVICE_CONFIGURATION_PENDING_CHANGED:
                return new DeviceConfigurationPendingNotificationDTO();
            case DEVICE_UPDATE_STATE_CHANGED:
                return new DeviceUpdateStateNotificationDTO();
            case DEVICE_INCLUDED:
            case DEVICE_READY_FOR_UPDATE:
            case DEVICE_REINCLUDED:
            // RESPONSE_DEVICE_LIST shares a class with the inclusion and update-readiness events.
            case RESPONSE_DEVICE_LIST:
                return new AccessPointDevicesNotificationDTO();
            case DUTY_CYCLE_EVENT:
                return new AccessPointDutyCycleNotificationDTO();
            case RESPONSE_ACCESSPOINT_EXCHANGE_REJECTED:
            case RESPONSE_ACCESSPOINT_EXCHANGE_SUCCESSFULL:
                return new AccessPointExchangeNotificationDTO();
            case RECEIVED_CONFIG_DATA:
            case RECEIVED_STATUS_DATA:
            case RESPONSE_STATUS_DATA:
            case RESPONSE_CONFIG_DATA:
                // Received data and the data sent in response to a request both use the
                // channel-scoped values map.
                return new DeviceChannelValuesNotificationDTO();
            case RESPONSE_SERVICE_DATA:
            case RESPONSE_SERVICE_DATA_FINISHED:
            case RESPONSE_ROUTING_TABLE:
                // These responses use the device-level values map, which has no channel index.
                return new DeviceValuesNotificationDTO();
            case RESPONSE_ACCESSPOINT_LIST:
                return new AccessPointListNotificationDTO();
            case DEFAULT_IP_EVENT:
                return new AccessPointDefaultIpNotificationDTO();
            case RESPONSE_LINK_LIST:
                return new DeviceChannelLinksNotificationDTO();
            case UNKNOWN_PARAMETER:
            case MISSING_NON_OPTIONAL_PARAMETER:
                return new DeviceChannelParameterNotificationDTO();
            case AP_BUSY:
            case DUTY_CYCLE:
            case INVALID_CHANNEL:
            case INVALID_DEVICE_TYPE:
            case INVALID_PARAMETER_VALUE:
            case RESPONSE_ACK:
            case RESPONSE_NAK:
            case STACK_BUSY:
            case SUBSYSTEM_GET_CONFIG_NOT_SUPPORTED:
            case SUBSYSTEM_GET_LINKS_FINISHED:
            case TIMEOUT:
            case TRANSMISSION_PENDING:
            case UNKNOWN_ACCESS_POINT:
            case UNKNOWN_DEVICE:
            case WRONG_ACCESS_POINT:
                // The generic responses and errors get the same plain access-point DTO as the
                // connection and inclusion-mode events above.
                return new AccessPointNotificationDTO();
            // Every constant except UNKNOWN has its own case above, so only UNKNOWN reaches this
            // branch. A constant added without a case would also land here and get only the base
            // fields.
            default:
                return new BaseNotificationDTO();
        }
    }

}
