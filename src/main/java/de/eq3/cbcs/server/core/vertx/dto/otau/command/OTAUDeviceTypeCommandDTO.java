/*
 * Adds a device type to an OTAU command, written as the integer keys "id" and "manufacturer_code"
 * next to the caller, request and command keys of the base class. init and toJson delegate to the
 * superclass first and then handle the device type on the same JSON object.
 */
package de.eq3.cbcs.server.core.vertx.dto.otau.command;

import de.eq3.cbcs.server.core.devicedescriptions.DeviceTypeMapKey;

import org.vertx.java.core.json.JsonObject;

public class OTAUDeviceTypeCommandDTO extends OTAUBaseCommandDTO {

    private static final String DEVICE_TYPE_MANUFACTURER_CODE = "manufacturer_code";
    private static final String DEVICE_TYPE_ID = "id";

    private DeviceTypeMapKey deviceType;

    public OTAUDeviceTypeCommandDTO() {
    }

    public OTAUDeviceTypeCommandDTO(final String callerId, final int requestId, final OTAUCommandType commandType, final DeviceTypeMapKey deviceType) {
        super(callerId, requestId, commandType);
        this.setDeviceType(deviceType);
    }

    public DeviceTypeMapKey getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(final DeviceTypeMapKey deviceType) {
        this.deviceType = deviceType;
    }

    @Override
    public void init(final JsonObject jsonObject) {
        super.init(jsonObject);

        // An absent key reads as -1, so a message without a device type still produces a key built
        // from -1 values.
        final int deviceTypeID = jsonObject.getInteger(DEVICE_TYPE_ID, -1);
        final int manufacturerCode = jsonObject.getInteger(DEVICE_TYPE_MANUFACTURER_CODE, -1);

        // The argument order is manufacturer code, then type id; input {"id": 12,
        // "manufacturer_code": 1} gives DeviceTypeMapKey(1, 12).
        this.deviceType = new DeviceTypeMapKey(manufacturerCode, deviceTypeID);
    }

    @Override
    public JsonObject toJson() {
        final JsonObject jsonObject = super.toJson();

        // Requires deviceType to be set, because its getters are called without a null check.
        jsonObject.putNumber(DEVICE_TYPE_ID, this.deviceType.getDeviceTypeID());
        jsonObject.putNumber(DEVICE_TYPE_MANUFACTURER_CODE, this.deviceType.getManufacturerCode());

        return jsonObject;
    }

}
