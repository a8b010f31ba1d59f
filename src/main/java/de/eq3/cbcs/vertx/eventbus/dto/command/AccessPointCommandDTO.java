/*
 * Command sent to one access point. It adds the access point id under "accesspoint.id" to the base
 * header of caller, request id and command type.
 */
package de.eq3.cbcs.vertx.eventbus.dto.command;

import de.eq3.cbcs.vertx.eventbus.dto.CommonEventBusIdentifier;

import org.vertx.java.core.json.JsonObject;

public class AccessPointCommandDTO extends BaseCommandDTO {

    private String accessPointId;

    public AccessPointCommandDTO() {
        super();
    }

    public AccessPointCommandDTO(final String accessPointId, final String callerId, final int requestId,
            final BackendCommandType commandType) {
        super(callerId, requestId, commandType);
        this.accessPointId = accessPointId;
    }

    public String getAccessPointId() {
        return accessPointId;
    }

    public void setAccessPointId(final String accessPointId) {
        this.accessPointId = accessPointId;
    }

    @Override
    public void init(final JsonObject json) {
        // super.init runs first so the header is filled before this class's own field. Every
        // subclass chains the same way in both init and toJson.
        super.init(json);
        // No default is given, so an absent key leaves accessPointId null.
        accessPointId = json.getString(CommonEventBusIdentifier.JSON_ELEMENT_ACCESS_POINT_ID);
    }

    @Override
    public JsonObject toJson() {
        final JsonObject jsonObject = super.toJson();
        jsonObject.putString(CommonEventBusIdentifier.JSON_ELEMENT_ACCESS_POINT_ID, accessPointId);
        return jsonObject;
    }
}
