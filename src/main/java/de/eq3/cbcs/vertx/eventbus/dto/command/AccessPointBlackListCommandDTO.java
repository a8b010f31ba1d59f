/*
 * Access-point command that carries a free-text reason under the key "reason.parameter", on top of
 * the inherited access point, caller, request and command fields.
 */
package de.eq3.cbcs.vertx.eventbus.dto.command;

import org.vertx.java.core.json.JsonObject;

public class AccessPointBlackListCommandDTO extends AccessPointCommandDTO {

	/**
	 * A local key: unlike the other fields, it is not taken from CommonEventBusIdentifier.
	 */
	private static final String REASON_PARAMETER = "reason.parameter";
	
	private String reasonParameter;
	
	public AccessPointBlackListCommandDTO(){
		super();
	}
	
	/**
	 * Always builds a blacklist-add command, and the reason must be set separately with
	 * setReasonParameter.
	 */
	public AccessPointBlackListCommandDTO(final String accessPointId, final String callerId, final int requestId) {
		super(accessPointId, callerId, requestId, BackendCommandType.ACCESSPOINT_BLACKLIST_ADD);
	}

	public String getReasonParameter() {
		return reasonParameter;
	}

	public void setReasonParameter(final String reasonParameter) {
		this.reasonParameter = reasonParameter;
	}

	@Override
	public void init(final JsonObject json) {
		super.init(json);
		reasonParameter = json.getString(REASON_PARAMETER);
	}

	@Override
	public JsonObject toJson() {
		final JsonObject jsonObject = super.toJson();
		jsonObject.putString(REASON_PARAMETER, reasonParameter);
		return jsonObject;
	}

}
