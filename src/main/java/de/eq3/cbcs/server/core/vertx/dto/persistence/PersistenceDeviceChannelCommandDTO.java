package de.eq3.cbcs.server.core.vertx.dto.persistence;

import org.vertx.java.core.json.JsonObject;

/**
 * DTO for the persitence of a channel of a device
 * 
 *
 */
public class PersistenceDeviceChannelCommandDTO extends
		PersistenceDeviceCommandDTO {
	/**
	 * The channel is stored as a JSON number under "device.channel".
	 */
	private int channelIndex;

	/**
	 * Constructor
	 */
	public PersistenceDeviceChannelCommandDTO() {
	}

	/**
	 * Constructor
	 */
	public PersistenceDeviceChannelCommandDTO(
			final PersistenceCommandType pCommandType,
			final String pDeviceId, final int pChannelIndex) {
		super(pCommandType, pDeviceId);
		this.channelIndex = pChannelIndex;
	}

	/**
	 * Returns the channel index
	 * 
	 * @return the channel index
	 */
	public int getChannelIndex() {
		return channelIndex;
	}

	/**
	 * Sets the channel index
	 * 
	 * @param pChannelIndex
	 *            the channel index
	 */
	public void setChannelIndex(final int pChannelIndex) {
		this.channelIndex = pChannelIndex;
	}

	@Override
	public void init(JsonObject pDataTransferObject) {
		super.init(pDataTransferObject);
		// A missing "device.channel" defaults to 0, so an absent channel cannot be told apart from
		// channel 0.
		this.channelIndex = pDataTransferObject.getInteger(
				"device.channel", 0);
	}

	@Override
	public JsonObject toJson() {
		JsonObject dataTransferObject = super.toJson();
		dataTransferObject.putNumber("device.channel",
				channelIndex);
		return dataTransferObject;
	}
}
