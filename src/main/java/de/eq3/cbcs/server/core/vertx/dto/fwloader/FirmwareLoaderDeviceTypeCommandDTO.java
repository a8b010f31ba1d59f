/*
 * Adds a device type to the firmware loader command, split into two integer keys, "id" and
 * "manufacturer_code", next to the command key. Both init and toJson call the superclass first, so
 * the command type is handled before the device type fields are read or added to the same JSON
 * object.
 */
package de.eq3.cbcs.server.core.vertx.dto.fwloader;

import de.eq3.cbcs.server.core.devicedescriptions.DeviceTypeMapKey;

import org.vertx.java.core.json.JsonObject;

public class FirmwareLoaderDeviceTypeCommandDTO extends FirmwareLoaderBaseCommandDTO {

    private static final String DEVICE_TYPE_MANUFACTURER_CODE = "manufacturer_code";
    private static final String DEVICE_TYPE_ID = "id";

    private DeviceTypeMapKey deviceType;

    public FirmwareLoaderDeviceTypeCommandDTO() {
    }

    public FirmwareLoaderDeviceTypeCommandDTO(final FirmwareLoaderCommandType commandType, final DeviceTypeMapKey deviceType) {
        super(commandType);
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

        // A missing key reads as -1 instead of failing, so a message without a device type still
        // yields a key made of -1 parts.
        final int deviceTypeID = jsonObject.getInteger(DEVICE_TYPE_ID, -1);
        final int manufacturerCode = jsonObject.getInteger(DEVICE_TYPE_MANUFACTURER_CODE, -1);

        // The constructor takes the manufacturer code first, which is the reverse of the read
        // order above; input {"id": 5, "manufacturer_code": 3} builds DeviceTypeMapKey(3, 5).
        this.deviceType = new DeviceTypeMapKey(manufacturerCode, deviceTypeID);
    }

    @Override
    public JsonObject toJson() {
        final JsonObject jsonObject = super.toJson();

        // deviceType must be non-null here, because its getters are called without a check.
        jsonObject.putNumber(DEVICE_TYPE_ID, this.deviceType.getDeviceTypeID());
        jsonObject.putNumber(DEVICE_TYPE_MANUFACTURER_CODE, this.deviceType.getManufacturerCode());

        return jsonObject;
    }

}
