package de.eq3.cbcs.vertx.eventbus.dto.objects;

import de.eq3.cbcs.vertx.eventbus.dto.AbstractDataTransferObject;

import org.vertx.java.core.json.JsonObject;

/**
 * Description of a device, read from the short keys "id", "type", "description" and "version"
 * inside the "device.descr" object.
 */
public class DeviceDescDTO extends AbstractDataTransferObject {

	private static final String DESCR_ID = "id";
	private static final String DESCR_TYPE = "type";
	private static final String DESCR_DESCRIPTION = "description";
	private static final String DESCR_VERSION = "version";

	private String id;
	private String type;
	private String description;
	private int version;

	public DeviceDescDTO() {
	}

	public DeviceDescDTO(final String id,
							   final String type,
							   final String description,
							   final int version){
		this.id = id;
		this.type = type;
		this.description = description;
		this.version = version;
	}

	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(final String id) {
		this.id = id;
	}

	/**
	 * @return the type
	 */
	public String getType() {
		return type;
	}

	/**
	 * @param type the type to set
	 */
	public void setType(final String type) {
		this.type = type;
	}

	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @param description the description to set
	 */
	public void setDescription(final String description) {
		this.description = description;
	}

	/**
	 * @return the version
	 */
	public int getVersion() {
		return version;
	}

	/**
	 * @param version the version to set
	 */
	public void setVersion(final int version) {
		this.version = version;
	}

	@Override
	public void init(JsonObject json) {
		super.init(json);
		this.id = json.getString(DESCR_ID);
		this.type = json.getString(DESCR_TYPE);
		this.description = json.getString(DESCR_DESCRIPTION);
		// A missing "version" reads as 0, like the other DTOs' numbers.
		this.version = json.getInteger(DESCR_VERSION, 0);
	}

	@Override
	public JsonObject toJson() {
		JsonObject jsonObject = super.toJson();
		jsonObject.putString(DESCR_ID, this.id);
		jsonObject.putString(DESCR_TYPE, this.type);
		jsonObject.putString(DESCR_DESCRIPTION, this.description);
		// The version is always written, so a round trip through toJson and init keeps it present.
		jsonObject.putNumber(DESCR_VERSION, this.version);
		return jsonObject;
	}

	@Override
	public String toString() {
		return "DeviceDescDTO [id=" + id + ", type=" + type + ", description=" + description + ", version="
				+ version + "]";
	}

}
