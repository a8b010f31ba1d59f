/*
 * Addresses an OTAU command to one device behind one access point, adding the string keys
 * "accesspoint.id" and "device.id" to the caller, request and command keys written by the base
 * class. Both init and toJson run the superclass step first and then read or add the two ids on
 * the same JSON object.
 */
package de.eq3.cbcs.server.core.vertx.dto.otau.command;

import org.vertx.java.core.json.JsonObject;

public class OTAUGenericDeviceCommandDTO extends OTAUBaseCommandDTO {

    private String accessPointId;
    private String deviceId;

    public OTAUGenericDeviceCommandDTO() {
    }

    public OTAUGenericDeviceCommandDTO(final String callerId, final int requestId, final OTAUCommandType commandType, final String accessPointId, final String deviceId) {
        super(callerId, requestId, commandType);
        this.accessPointId = accessPointId;
        this.deviceId = deviceId;
    }

    public String getAccessPointId() {
        return accessPointId;
    }

    public void setAccessPointId(final String accessPointId) {
        this.accessPointId = accessPointId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(final String deviceId) {
        this.deviceId = deviceId;
    }

    @Override
    public void init(final JsonObject jsonObject) {
        super.init(jsonObject);
        // These ids are read without a fallback value, unlike the caller and request ids in the
        // base class.
        this.accessPointId = jsonObject.getString("accesspoint.id");
        this.deviceId = jsonObject.getString("device.id");
    }

    @Override
    public JsonObject toJson() {
        final JsonObject jsonObject = super.toJson();
        // The ids are written as stored, with no check that init, the constructor or the setters
        // assigned them.
        jsonObject.putString("accesspoint.id", this.accessPointId);
        jsonObject.putString("device.id", this.deviceId);
        return jsonObject;
    }

}
