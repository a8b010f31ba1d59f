/*
 * Access-point command aimed at one device, adding the device id under "device.id".
 * DeviceChannelCommandDTO extends it to address a single channel.
 */
package de.eq3.cbcs.vertx.eventbus.dto.command;

import de.eq3.cbcs.vertx.eventbus.dto.CommonEventBusIdentifier;

import org.vertx.java.core.json.JsonObject;

public class DeviceCommandDTO extends AccessPointCommandDTO {

    private String deviceId;

    public DeviceCommandDTO() {
        super();
    }

    /**
     * Passes the access point id, caller, request id and command type up the chain, and keeps only
     * the device id here.
     */
    public DeviceCommandDTO(final String accessPointId, final String deviceId,
                            final String callerId, final int requestId, final BackendCommandType commandType) {
        super(accessPointId, callerId, requestId, commandType);
        this.deviceId = deviceId;

    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(final String deviceId) {
        this.deviceId = deviceId;
    }

    @Override
    public void init(final JsonObject json) {
        super.init(json);
        // Read after all parent fields. An absent key leaves deviceId null because no default is
        // given.
        deviceId = json.getString(CommonEventBusIdentifier.JSON_ELEMENT_DEVICE_ID);
    }

    @Override
    public JsonObject toJson() {
        final JsonObject jsonObject = super.toJson();
        jsonObject.putString(CommonEventBusIdentifier.JSON_ELEMENT_DEVICE_ID, deviceId);
        return jsonObject;
    }
}
