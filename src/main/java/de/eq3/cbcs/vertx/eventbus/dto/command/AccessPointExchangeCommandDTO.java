/*
 * Access-point exchange command that carries two ids. The inherited access point id names the
 * access point being replaced, and newAccessPointId names its replacement under
 * "accesspoint.exchange.id".
 */
package de.eq3.cbcs.vertx.eventbus.dto.command;

import de.eq3.cbcs.vertx.eventbus.dto.CommonEventBusIdentifier;

import org.vertx.java.core.json.JsonObject;

public class AccessPointExchangeCommandDTO extends AccessPointCommandDTO {

    private String newAccessPointId;

    public AccessPointExchangeCommandDTO() {
        super();
    }

    /**
     * Sets the command type to ACCESSPOINT_EXCHANGE_INIT and passes the old id up as the access
     * point id, so toJson writes it under "accesspoint.id" and the new id under the exchange key.
     */
    public AccessPointExchangeCommandDTO(final String oldAccessPointId, final String callerId, final int requestId,
            final String newAccessPointId) {
        super(oldAccessPointId, callerId, requestId, BackendCommandType.ACCESSPOINT_EXCHANGE_INIT);
        this.newAccessPointId = newAccessPointId;
    }

    public String getNewAccessPointId() {
        return newAccessPointId;
    }

    public void setNewAccessPointId(final String newAccessPointId) {
        this.newAccessPointId = newAccessPointId;
    }

    @Override
    public void init(final JsonObject json) {
        super.init(json);
        // An absent exchange key leaves newAccessPointId null, because no default is given.
        newAccessPointId = json.getString(CommonEventBusIdentifier.JSON_ELEMENT_ACCESS_POINT_EXCHANGE_ID);
    }

    @Override
    public JsonObject toJson() {
        final JsonObject jsonObject = super.toJson();
        jsonObject.putString(CommonEventBusIdentifier.JSON_ELEMENT_ACCESS_POINT_EXCHANGE_ID, newAccessPointId);
        return jsonObject;
    }
}
