/*
 * Pairs a key server's JSON reply with the inclusion request that produced it, so an observer
 * receiving one object can match the reply to its joining device and access point.
 */
package de.eq3.cbcs.server.core.vertx.keyserver;

import de.eq3.cbcs.server.core.vertx.dto.InclusionKeyServerRequestDTO;

import org.vertx.java.core.json.JsonObject;

public class KeyServerReplyAndInclusionDataContainer {
	
	private JsonObject keyServerReply = null;
	private InclusionKeyServerRequestDTO inclusionRequest = null;
	
	
	
	
	public KeyServerReplyAndInclusionDataContainer(JsonObject keyServerReply,
			InclusionKeyServerRequestDTO inclusionRequest) {
		super();
		// Neither argument is checked; the container stores the references it is given, and the
		// setters can replace them later.
		this.keyServerReply = keyServerReply;
		this.inclusionRequest = inclusionRequest;
	}
	/**
	 * @return the keyServerReply
	 */
	public JsonObject getKeyServerReply() {
		return keyServerReply;
	}
	/**
	 * @param keyServerReply the keyServerReply to set
	 */
	public void setKeyServerReply(JsonObject keyServerReply) {
		this.keyServerReply = keyServerReply;
	}
	/**
	 * @return the inclusionRequest
	 */
	public InclusionKeyServerRequestDTO getInclusionRequest() {
		return inclusionRequest;
	}
	/**
	 * @param inclusionRequest the inclusionRequest to set
	 */
	public void setInclusionRequest(InclusionKeyServerRequestDTO inclusionRequest) {
		this.inclusionRequest = inclusionRequest;
	}
	
	

}
