package de.eq3.cbcs.server.core.vertx.dto.persistence;

import org.vertx.java.core.json.JsonObject;

/**
 * DTO for a device channel link
 * 
 *
 */
public class PersistenceDeviceLinkCommandDTO extends
		PersistenceDeviceChannelCommandDTO {
	/**
	 * Identifies the other end of the link, read and written as "device2.id" next to the first
	 * device's "device.id".
	 */
	private String secondDeviceId;

	private int secondChannelIndex;

	/**
	 * Constructor
	 */
	public PersistenceDeviceLinkCommandDTO() {
	}

	/**
	 * Constructor
	 */
	public PersistenceDeviceLinkCommandDTO(
			final PersistenceCommandType pCommandType,
			final String pDeviceId, final int pChannelIndex,
			final String pSecondDeviceId, final int pSecondChannelIndex) {
		super(pCommandType, pDeviceId, pChannelIndex);
		this.secondDeviceId = pSecondDeviceId;
		this.secondChannelIndex = pSecondChannelIndex;
	}

	/**
	 * Returns the second device id
	 * 
	 * @return the second device id
	 */
	public String getSecondDeviceId() {
		return secondDeviceId;
	}

	/**
	 * Sets the second device id
	 * 
	 * @param pSecondDeviceId
	 *            the second device id
	 */
	public void setSecondDeviceId(final String pSecondDeviceId) {
		this.secondDeviceId = pSecondDeviceId;
	}

	/**
	 * Returns the second channel index
	 * 
	 * @return the second channel index
	 */
	public int getSecondChannelIndex() {
		return secondChannelIndex;
	}

	/**
	 * Sets the second channel index
	 * 
	 * @param pSecondChannelIndex
	 *            the second channel index
	 */
	public void setSecondChannelIndex(final int pSecondChannelIndex) {
		this.secondChannelIndex = pSecondChannelIndex;
	}

	@Override
	public void init(JsonObject pDataTransferObject) {
		super.init(pDataTransferObject);
		this.secondDeviceId = pDataTransferObject
				.getString("device2.id");
		// A missing "device2.channel" defaults to 0, like the first channel.
		this.secondChannelIndex = pDataTransferObject
				.getInteger("device2.channel", 0);
	}

	@Override
	public JsonObject toJson() {
		JsonObject dataTransferObject = super.toJson();
		// The second pair is written after the first device, channel and command type, which the
		// superclasses add first.
		dataTransferObject.putString("device2.id", secondDeviceId);
		dataTransferObject.putNumber("device2.channel", secondChannelIndex);
		return dataTransferObject;
	}
}
