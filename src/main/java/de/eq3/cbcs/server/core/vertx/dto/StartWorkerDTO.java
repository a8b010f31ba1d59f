/*
 * Carries a single access point id over the event bus. init reads it from, and toJson writes it
 * to, the literal key "accesspoint.id" alongside the parent's fields.
 */
package de.eq3.cbcs.server.core.vertx.dto;

import de.eq3.cbcs.vertx.eventbus.dto.AbstractDataTransferObject;

import org.vertx.java.core.json.JsonObject;

/**
 * Message to start the worker for an access point
 */
public class StartWorkerDTO extends AbstractDataTransferObject {
    private String accessPointId;

    public StartWorkerDTO() {
    }

    public StartWorkerDTO(String accessPointId) {
        this.accessPointId = accessPointId;
    }

    public String getAccessPointId() {
        return accessPointId;
    }

    public void setAccessPointId(String accessPointId) {
        this.accessPointId = accessPointId;
    }

    @Override
    public void init(JsonObject json) {
        super.init(json);
        // A JSON object without this key leaves accessPointId null.
        this.accessPointId = json.getString("accesspoint.id");
    }

    @Override
    public JsonObject toJson() {
        JsonObject json = super.toJson();
        json.putString("accesspoint.id", accessPointId);
        return json;
    }
}
