/*
 * Extends a device command with a raw device key byte array for inclusion, stored in JSON as
 * binary under "inclusion.joining.device.key" on top of the fields written by the base device
 * command.
 */
package de.eq3.cbcs.vertx.eventbus.dto.command;

import org.vertx.java.core.json.JsonObject;

public class DeviceInclusionWithKeyCommandDTO extends DeviceCommandDTO {

    private byte[] deviceKey;

    public DeviceInclusionWithKeyCommandDTO() {
    }

    public DeviceInclusionWithKeyCommandDTO(String accessPointId, String deviceId, String callerId, int requestId, BackendCommandType commandType, byte[] deviceKey) {
        super(accessPointId, deviceId, callerId, requestId, commandType);
        // The array is kept by reference, not copied, so later changes to the caller's array show
        // up in this object and in toJson.
        this.deviceKey = deviceKey;
    }

    public byte[] getDeviceKey() {
        return deviceKey;
    }

    public void setDeviceKey(final byte[] deviceKey) {
        this.deviceKey = deviceKey;
    }

    @Override
    public void init(final JsonObject json) {
        super.init(json);
        // Reading replaces any key set before with the value from the message.
        this.deviceKey = json.getBinary("inclusion.joining.device.key");
    }

    @Override
    public JsonObject toJson() {
        final JsonObject jsonObject = super.toJson();
        jsonObject.putBinary("inclusion.joining.device.key", this.deviceKey);
        return jsonObject;
    }

}
