/*
 * Carries a device description id in a backend command and maps it to and from a Vert.x
 * JsonObject. init lets the base command read its fields first and then reads the id; toJson
 * extends the base command's object with the same key, so a message written by toJson gives the id
 * back through init.
 */
package de.eq3.cbcs.vertx.eventbus.dto.command;

import org.vertx.java.core.json.JsonObject;

public class DeviceDescriptionCommandDTO extends BaseCommandDTO {

    private String deviceDescriptionId;

    public DeviceDescriptionCommandDTO() {
    }

    public DeviceDescriptionCommandDTO(String deviceDescriptionId, String callerId, int requestId, BackendCommandType commandType) {
        super(callerId, requestId, commandType);
        this.deviceDescriptionId = deviceDescriptionId;
    }

    public String getDeviceDescriptionId() {
        return this.deviceDescriptionId;
    }

    public void setDeviceDescriptionId(String deviceDescriptionId) {
        this.deviceDescriptionId = deviceDescriptionId;
    }

    @Override
    public void init(final JsonObject json) {
        super.init(json);
        // A message without "device.descr.id" leaves the id null.
        this.deviceDescriptionId = json.getString("device.descr.id");
    }

    @Override
    public JsonObject toJson() {
        final JsonObject jsonObject = super.toJson();
        jsonObject.putString("device.descr.id", this.deviceDescriptionId);
        return jsonObject;
    }

}
