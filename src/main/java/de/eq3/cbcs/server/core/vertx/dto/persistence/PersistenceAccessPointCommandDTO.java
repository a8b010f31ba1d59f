package de.eq3.cbcs.server.core.vertx.dto.persistence;

import org.vertx.java.core.json.JsonObject;

/**
 * DTO for the persistence of an accesspoint
 * 
 */
public class PersistenceAccessPointCommandDTO extends
		PersistenceBaseCommandDTO {
	/**
	 * access point id as string
	 */
	private String accessPointId;

	/**
	 * Constructor
	 */
	public PersistenceAccessPointCommandDTO() {
	}

	/**
	 * Constructor
	 * 
	 * @param pCommandType
	 *            the command type
	 * @param pAccessPointId
	 *            the access point id
	 */
	public PersistenceAccessPointCommandDTO(final PersistenceCommandType pCommandType,
			final String pAccessPointId) {
		super(pCommandType);
		// The id is written and read under the key "accesspoint.id", the same key the command type
		// documents for all access point commands.
		this.accessPointId = pAccessPointId;
	}

	/**
	 * returns the access point id as string
	 * 
	 * @return the access point id
	 */
	public String getAccessPointId() {
		return accessPointId;
	}

	/**
	 * Set the access point id as string
	 * 
	 * @param pAccessPointId
	 *            the access point id
	 */
	public void setAccessPointId(final String pAccessPointId) {
		this.accessPointId = pAccessPointId;
	}

	@Override
	public void init(JsonObject pDataTransferObject) {
		super.init(pDataTransferObject);
		// A missing "accesspoint.id" leaves the id as whatever getString returns for an absent
		// key.
		this.accessPointId = pDataTransferObject
				.getString("accesspoint.id");
	}

	@Override
	public JsonObject toJson() {
		JsonObject dataTransferObject = super.toJson();
		dataTransferObject.putString("accesspoint.id", accessPointId);
		return dataTransferObject;
	}

}
