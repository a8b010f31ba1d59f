/*
 * Channel-values notification for CENTRAL_DEVICE_COMMAND that adds a command type, written under
 * "subsystem.command" as that type's integer value. Both constructors fix the caller id to the
 * constant's name "CENTRAL_DEVICE_COMMAND", the request id to -1 and the type to
 * CENTRAL_DEVICE_COMMAND. The superclass no-arg constructor has already created the empty values
 * map when these setters run.
 */
package de.eq3.cbcs.vertx.eventbus.dto.notification;

import java.util.Map;

import org.vertx.java.core.json.JsonObject;

public class CentralDeviceCommandNotificationDTO extends DeviceChannelValuesNotificationDTO {

    private CentralDeviceCommandType centralDeviceCommandType;

    public CentralDeviceCommandNotificationDTO() {
        this.setCallerId(BackendNotificationType.CENTRAL_DEVICE_COMMAND.name());
        this.setRequestId(-1);
        this.setNotificationType(BackendNotificationType.CENTRAL_DEVICE_COMMAND);
    }

    public CentralDeviceCommandNotificationDTO(String accessPointId, String deviceId, int channelIndex, Map<String, Object> values) {
        // The values map is passed on by reference.
        super(accessPointId, deviceId, channelIndex, BackendNotificationType.CENTRAL_DEVICE_COMMAND.name(), -1, BackendNotificationType.CENTRAL_DEVICE_COMMAND, values);
    }

    public CentralDeviceCommandType getCentralDeviceCommandType() {
        return centralDeviceCommandType;
    }

    public void setCentralDeviceCommandType(CentralDeviceCommandType centralDeviceCommandType) {
        this.centralDeviceCommandType = centralDeviceCommandType;
    }

    /**
     * centralDeviceCommandType is null after either constructor, so it must be set through the
     * setter or init before this is called.
     */
    @Override
    public JsonObject toJson() {
        JsonObject json = super.toJson();
        json.putNumber("subsystem.command", centralDeviceCommandType.getValue());
        return json;
    }

    /**
     * Reads the command code after super.init has parsed the channel values, then maps it through
     * CentralDeviceCommandType.getByValue.
     */
    @Override
    public void init(JsonObject json) {
        super.init(json);
        centralDeviceCommandType = CentralDeviceCommandType.getByValue(json.getInteger("subsystem.command"));
    }

    /**
     * Prints the access point, device, channel and command type, and leaves out the values map.
     */
    @Override
    public String toString() {
        return "CentralLinkMessageObject [accessPointID=" + getAccessPointId() + ", deviceID=" + getDeviceId() + ", channelIndex=" + getChannelIndex() + ", centralLinkCommandType="
                + centralDeviceCommandType + "]";
    }

}
