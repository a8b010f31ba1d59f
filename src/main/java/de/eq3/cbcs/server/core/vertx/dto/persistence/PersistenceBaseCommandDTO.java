/*
 * Holds a persistence command type and keeps it in JSON as its string value under
 * "subsystem.command". Subclasses extend init and toJson by calling these first and then adding
 * their own fields.
 */
package de.eq3.cbcs.server.core.vertx.dto.persistence;

import de.eq3.cbcs.vertx.eventbus.dto.AbstractDataTransferObject;

import org.vertx.java.core.json.JsonObject;

/**
 * Base class for all persistence command DTOs
 * 
 */
public class PersistenceBaseCommandDTO extends AbstractDataTransferObject
		implements IPersistenceCommandDTO {

	/**
	 * The PersistenceCommandType
	 */
	private PersistenceCommandType commandType;

	/**
	 * Constructor
	 */
	public PersistenceBaseCommandDTO() {
	}

	/**
	 * Constructor
	 * 
	 * @param pCommandType
	 *            the PersistenceCommandType
	 */
	public PersistenceBaseCommandDTO(final PersistenceCommandType pCommandType) {
		this.commandType = pCommandType;
	}

	@Override
	public PersistenceCommandType getCommandType() {
		return commandType;
	}

	@Override
	public void setCommandType(final PersistenceCommandType pCommandType) {
		this.commandType = pCommandType;
	}

	@Override
	public void init(JsonObject pDataTransferObject) {
		super.init(pDataTransferObject);
		// getByValue returns UNKNOWN for an absent (null) or unrecognised string, so this field is
		// not left null after init.
		this.commandType = PersistenceCommandType.getByValue(pDataTransferObject
				.getString("subsystem.command"));
	}

	@Override
	public JsonObject toJson() {
		JsonObject dataTransferObject = super.toJson();
		// commandType must be set by the constructor, the setter or init before this call, because
		// its value is read directly.
		dataTransferObject.putString("subsystem.command",
				commandType.getValue());
		return dataTransferObject;
	}
}
