/*
 * Carries a collection of device objects in an access point notification and maps it to a JSON
 * array under "list.device". init builds one DeviceDTO per array element and lets each fill itself
 * from its JsonObject; toJson asks each DeviceDTO for its JSON and collects the results in the
 * order the collection iterates. One constructor takes a ready collection, the other wraps a
 * single device in a new list.
 */
package de.eq3.cbcs.vertx.eventbus.dto.notification;

import de.eq3.cbcs.vertx.eventbus.dto.objects.DeviceDTO;

import java.util.ArrayList;
import java.util.Collection;

import org.vertx.java.core.json.JsonArray;
import org.vertx.java.core.json.JsonObject;

public class AccessPointDevicesNotificationDTO extends AccessPointNotificationDTO {

    /**
     * Null until a constructor, the setter or init with the array present sets it; toJson needs it
     * non-null because it iterates over it.
     */
    private Collection<DeviceDTO> deviceDTOs;

    public AccessPointDevicesNotificationDTO() {
    }

    public AccessPointDevicesNotificationDTO(final String accessPointId, final String callerId, int requestId, final BackendNotificationType notificationType,
            final Collection<DeviceDTO> deviceDTOs) {
        super(accessPointId, callerId, requestId, notificationType);
        this.deviceDTOs = deviceDTOs;
    }

    public AccessPointDevicesNotificationDTO(final String accessPointId, final String callerId, int requestId, final BackendNotificationType notificationType,
            final DeviceDTO deviceDTO) {
        super(accessPointId, callerId, requestId, notificationType);
        // create a list with this object
        deviceDTOs = new ArrayList<DeviceDTO>();
        // The single-device constructor gives a one-element ArrayList that can still be added to.
        deviceDTOs.add(deviceDTO);
    }

    public Collection<DeviceDTO> getDeviceDTOs() {
        return deviceDTOs;
    }

    public void setDeviceDTOs(Collection<DeviceDTO> deviceDTOs) {
        this.deviceDTOs = deviceDTOs;
    }

    @Override
    public void init(final JsonObject json) {
        super.init(json);
        final JsonArray devices = json.getArray("list.device");
        // When the array is missing, any collection set before stays in place instead of being
        // cleared.
        if (devices != null) {
            deviceDTOs = new ArrayList<DeviceDTO>();
            for (int i = 0; i < devices.size(); i++) {
                // Each element must be a JSON object, since it is cast; an empty array gives an
                // empty list.
                final JsonObject device = (JsonObject) devices.get(i);
                // init object
                final DeviceDTO deviceTypeDTO = new DeviceDTO();
                deviceTypeDTO.init(device);
                deviceDTOs.add(deviceTypeDTO);
            }
        }
    }

    @Override
    public JsonObject toJson() {
        final JsonObject jsonObject = super.toJson();
        final JsonArray devices = new JsonArray();
        for (final DeviceDTO device : deviceDTOs) {
            devices.add(device.toJson());
        }
        // An empty collection still writes the key, with an empty array.
        jsonObject.putArray("list.device", devices);
        return jsonObject;
    }

}
