/*
 * Carries a numeric device type id in a backend command and maps it under "device.type.id",
 * handling the base command fields first in both directions.
 */
package de.eq3.cbcs.vertx.eventbus.dto.command;

import org.vertx.java.core.json.JsonObject;

public class DeviceTypeCommandDTO extends BaseCommandDTO {

    private int deviceTypeId;

    public DeviceTypeCommandDTO() {
        // does absolutely nothing
    }

    public DeviceTypeCommandDTO(int deviceTypeId, String callerId, int requestId, BackendCommandType commandType) {
        super(callerId, requestId, commandType);
        this.deviceTypeId = deviceTypeId;
    }

    public int getDeviceTypeId() {
        return deviceTypeId;
    }

    public void setDeviceTypeId(int deviceTypeId) {
        this.deviceTypeId = deviceTypeId;
    }

    @Override
    public void init(final JsonObject json) {
        super.init(json);
        // The key must be present: getInteger gives an Integer that is unboxed into an int here,
        // and there is no fallback to zero as in the defaulted reads of other classes.
        deviceTypeId = json.getInteger("device.type.id");
    }

    @Override
    public JsonObject toJson() {
        final JsonObject jsonObject = super.toJson();
        jsonObject.putNumber("device.type.id", this.deviceTypeId);
        return jsonObject;
    }

}
