/*
 * Carries an access point's id and inclusion mode as strings and converts them to and from a flat
 * Vert.x JsonObject under dotted keys, on top of whatever the base class reads and writes.
 */
package de.eq3.cbcs.vertx.eventbus.dto.objects;

import de.eq3.cbcs.vertx.eventbus.dto.AbstractDataTransferObject;

import org.vertx.java.core.json.JsonObject;

public class AccessPointDTO extends AbstractDataTransferObject {

	private String accessPointId;
	private String inclusionMode;

	public AccessPointDTO() {
	}

	public AccessPointDTO(final String accessPointId, final String inclusionMode) {
		this.accessPointId = accessPointId;
		this.inclusionMode = inclusionMode;
	}

	/**
	 * @return the accesspoint id
	 */
	public String getAccessPointId() {
		return accessPointId;
	}

	/**
	 * @param accessPointId
	 *            the accesspoint id to set
	 */
	public void setAccessPointId(final String accessPointId) {
		this.accessPointId = accessPointId;
	}

	/**
	 * @return the inclusion mode
	 */
	public String getInclusionMode() {
		return inclusionMode;
	}

	/**
	 * @param inclusionMode
	 *            the inclusion mode to set
	 */
	public void setInclusionMode(final String inclusionMode) {
		this.inclusionMode = inclusionMode;
	}

	@Override
	public void init(JsonObject json) {
		super.init(json);
		this.accessPointId = json.getString("accesspoint.id");
		this.inclusionMode = json.getString("accesspoint.inclusionmode");
	}

	@Override
	public JsonObject toJson() {
		// Starts from the base class's object, so its entries and these two travel in one message.
		JsonObject jsonObject = super.toJson();
		jsonObject.putString("accesspoint.id", accessPointId);
		jsonObject.putString("accesspoint.inclusionmode", inclusionMode);
		return jsonObject;
	}

}
