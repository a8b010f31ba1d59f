/*
 * Names one link partner, a device id plus a channel index, and maps it to and from a Vert.x
 * JsonObject using the same "device.id" key as DeviceDTO along with a "device.channel" entry.
 */
package de.eq3.cbcs.vertx.eventbus.dto.objects;

import de.eq3.cbcs.vertx.eventbus.dto.AbstractDataTransferObject;

import org.vertx.java.core.json.JsonObject;

public class LinkPartnerDTO extends AbstractDataTransferObject {

	private String linkPartnerId;
	private int channelIndex;

	public LinkPartnerDTO() {
	}

	public LinkPartnerDTO(final String linkPartnerId, final int channelIndex) {
		this.linkPartnerId = linkPartnerId;
		this.channelIndex = channelIndex;
	}

	/**
	 * @return the linkPartnerId
	 */
	public String getLinkPartnerId() {
		return linkPartnerId;
	}

	/**
	 * @param linkPartnerId
	 *            the linkPartnerId to set
	 */
	public void setLinkPartnerId(final String linkPartnerId) {
		this.linkPartnerId = linkPartnerId;
	}

	/**
	 * @return the channelIndex
	 */
	public int getChannelIndex() {
		return channelIndex;
	}

	/**
	 * @param channelIndex
	 *            the channelIndex to set
	 */
	public void setChannelIndex(final int channelIndex) {
		this.channelIndex = channelIndex;
	}

	@Override
	public void init(JsonObject json) {
		super.init(json);
		// A missing channel reads as -1, and toJson writes that -1 back rather than dropping the
		// key.
		this.linkPartnerId = json.getString("device.id");
		this.channelIndex = json.getInteger("device.channel", -1);
	}

	@Override
	public JsonObject toJson() {
		// Base-class entries come first, then these two keys are added to the same object.
		JsonObject jsonObject = super.toJson();
		jsonObject.putString("device.id", this.linkPartnerId);
		jsonObject.putNumber("device.channel", this.channelIndex);
		return jsonObject;
	}

}
