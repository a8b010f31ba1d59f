package de.eq3.cbcs.server.core.vertx.dto.persistence;

import org.vertx.java.core.json.JsonObject;

/**
 * This interface shall be implemented by all persistence command DTO classes
 * 
 *
 */
public interface IPersistenceCommandDTO {
	/**
	 * Returns the command type
	 * 
	 * @return the PersistenceCommandType
	 */
	public PersistenceCommandType getCommandType();

	/**
	 * set command type
	 * 
	 * @param pCommandType
	 *            the PersistenceCommandType
	 */
	public void setCommandType(final PersistenceCommandType pCommandType);

	/**
	 * Intialize this object from json
	 * 
	 * @param pDataTransferObject
	 *            the json object to initialize from
	 */
	public void init(final JsonObject pDataTransferObject);

	/**
	 * Return the serialzed content of this object to a json format
	 * 
	 * @return the json content as json object
	 */
	public JsonObject toJson();
}
