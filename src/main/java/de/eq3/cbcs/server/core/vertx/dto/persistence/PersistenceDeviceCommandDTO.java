package de.eq3.cbcs.server.core.vertx.dto.persistence;

import org.vertx.java.core.json.JsonObject;

/**
 * DTO for the persistence of a device
 * 
 *
 */
public class PersistenceDeviceCommandDTO extends
		PersistenceBaseCommandDTO {
	/**
	 * device id as string
	 */
	private String deviceId;

	/**
	 * Constructor
	 */
	public PersistenceDeviceCommandDTO() {
	}

	/**
	 * Constructor
	 * 
	 * @param pCommandType
	 *            the command type
	 * @param pDeviceId
	 *            the device id
	 */
	public PersistenceDeviceCommandDTO(
			final PersistenceCommandType pCommandType,
			final String pDeviceId) {
		super(pCommandType);
		// The device id is written and read under the key "device.id".
		this.deviceId = pDeviceId;
	}

	/**
	 * returns the device id as string
	 * 
	 * @return the device id
	 */
	public String getDeviceId() {
		return deviceId;
	}

	/**
	 * Set the device id as string
	 * 
	 * @param pDeviceId
	 *            the device id
	 */
	public void setDeviceId(final String pDeviceId) {
		this.deviceId = pDeviceId;
	}

	@Override
	public void init(JsonObject pDataTransferObject) {
		super.init(pDataTransferObject);
		// init reads the command type in the superclass before reading the device id.
		this.deviceId = pDataTransferObject
				.getString("device.id");
	}

	@Override
	public JsonObject toJson() {
		JsonObject dataTransferObject = super.toJson();
		dataTransferObject.putString("device.id", deviceId);
		return dataTransferObject;
	}
}
