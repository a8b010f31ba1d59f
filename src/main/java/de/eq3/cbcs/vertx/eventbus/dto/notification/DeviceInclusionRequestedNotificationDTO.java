/*
 * Device notification that getNotificationDTO creates for DEVICE_INCLUSION_REQUESTED. It carries a
 * device type and a description as the nested JSON objects "device.type" and "device.descr", and
 * it leaves parsing and output of those objects to DeviceTypeDTO and DeviceDescDTO.
 */
package de.eq3.cbcs.vertx.eventbus.dto.notification;

import de.eq3.cbcs.vertx.eventbus.dto.objects.DeviceDescDTO;
import de.eq3.cbcs.vertx.eventbus.dto.objects.DeviceTypeDTO;

import org.vertx.java.core.json.JsonObject;

public class DeviceInclusionRequestedNotificationDTO extends DeviceNotificationDTO {

    private DeviceTypeDTO typeDTO;
    private DeviceDescDTO descDTO;

    /**
     * Leaves both nested DTOs null, and toJson calls toJson on both. Call init or use the full
     * constructor before serialising. descDTO has no setter.
     */
    public DeviceInclusionRequestedNotificationDTO() {
    }

    public DeviceInclusionRequestedNotificationDTO(String accessPointId, String deviceId, String callerId, int requestId, BackendNotificationType notificationType, DeviceTypeDTO typeDTO
            , DeviceDescDTO descDTO) {
        super(accessPointId, deviceId, callerId, requestId, notificationType);
        this.typeDTO = typeDTO;
        this.descDTO = descDTO;
    }

    public DeviceDescDTO getDescDTO() {
        return descDTO;
    }

    public DeviceTypeDTO getTypeDTO() {
        return typeDTO;
    }

    public void setTypeDTO(DeviceTypeDTO typeDTO) {
        this.typeDTO = typeDTO;
    }

    @Override
    public void init(JsonObject json) {
        super.init(json);
        JsonObject type = json.getObject("device.type");
        JsonObject descr = json.getObject("device.descr");
        // init always creates new nested DTOs, even when a key is missing, so toJson can run
        // afterwards. A missing key serialises as whatever a DeviceTypeDTO or DeviceDescDTO that
        // never ran init produces.
        this.typeDTO = new DeviceTypeDTO();
        if (type != null) {
            typeDTO.init(type);
        }
        this.descDTO = new DeviceDescDTO();
        if (descr != null) {
            descDTO.init(descr);
        }
    }

    @Override
    public JsonObject toJson() {
        JsonObject jsonObject = super.toJson();
        jsonObject.putObject("device.type", typeDTO.toJson());
        jsonObject.putObject("device.descr", descDTO.toJson());
        return jsonObject;
    }

}
