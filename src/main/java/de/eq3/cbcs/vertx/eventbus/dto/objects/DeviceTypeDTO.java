/*
 * Describes a device type (label, numeric id, manufacturer code, updatable flag and parent type)
 * and maps it to and from a Vert.x JsonObject with unprefixed keys, because DeviceDTO stores it as
 * the nested "device.type" object.
 */
package de.eq3.cbcs.vertx.eventbus.dto.objects;

import de.eq3.cbcs.vertx.eventbus.dto.AbstractDataTransferObject;

import org.vertx.java.core.json.JsonObject;

public class DeviceTypeDTO extends AbstractDataTransferObject {

	/**
	 * init and toJson share these key names, so reads and writes stay in step.
	 */
	private static final String DEVICE_TYPE_UPDATABLE = "updatable";
	private static final String DEVICE_TYPE_MANUFACTURER_CODE = "manufacturer_code";
	private static final String DEVICE_TYPE_ID = "id";
	private static final String DEVICE_TYPE_LABEL = "label";
	private static final String DEVICE_TYPE_PARENT_TYPE = "parentType";

	private String label;
	private int id;
	private int manufacturerCode;
	private boolean updatable;
	private String parentType;

	public DeviceTypeDTO() {
	}

	public DeviceTypeDTO(final String label,
							   final int id,
							   final int manufacturerCode,
							   final boolean updatable,
							   final String parentType){
		this.label = label;
		this.id = id;
		this.manufacturerCode = manufacturerCode;
		this.updatable = updatable;
		this.parentType = parentType;
	}

	/**
	 * @return the label
	 */
	public String getLabel() {
		return label;
	}

	/**
	 * @param label the label to set
	 */
	public void setLabel(final String label) {
		this.label = label;
	}

	/**
	 * @return the id
	 */
	public int getId() {
		return id;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(final int id) {
		this.id = id;
	}

	/**
	 * @return the manufacturerCode
	 */
	public int getManufacturerCode() {
		return manufacturerCode;
	}

	/**
	 * @param manufacturerCode the manufacturerCode to set
	 */
	public void setManufacturerCode(final int manufacturerCode) {
		this.manufacturerCode = manufacturerCode;
	}

	public boolean isUpdatable() {
		return updatable;
	}

	public void setUpdatable(final boolean updatable) {
		this.updatable = updatable;
	}

	public String getParentType() {
		return parentType;
	}

	public void setParentType(final String parentType) {
		this.parentType = parentType;
	}

	@Override
	public void init(JsonObject json) {
		super.init(json);
		this.label = json.getString(DEVICE_TYPE_LABEL);
		// Absent numeric keys become -1, an absent "updatable" becomes false, and absent strings
		// stay null. For example, {"label":"x"} yields id -1, manufacturerCode -1, updatable false
		// and parentType null.
		this.id = json.getInteger(DEVICE_TYPE_ID, -1);
		this.manufacturerCode = json.getInteger(DEVICE_TYPE_MANUFACTURER_CODE, -1);
		this.updatable = json.getBoolean(DEVICE_TYPE_UPDATABLE, false);
		this.parentType = json.getString(DEVICE_TYPE_PARENT_TYPE);
	}

	@Override
	public JsonObject toJson() {
		JsonObject jsonObject = super.toJson();
		jsonObject.putString(DEVICE_TYPE_LABEL, this.label);
		// Every field is written, defaults included, so a type read from partial JSON comes back
		// out with explicit id and manufacturer_code entries of -1.
		jsonObject.putNumber(DEVICE_TYPE_ID, this.id);
		jsonObject.putNumber(DEVICE_TYPE_MANUFACTURER_CODE, this.manufacturerCode);
		jsonObject.putBoolean(DEVICE_TYPE_UPDATABLE, this.updatable);
		jsonObject.putString(DEVICE_TYPE_PARENT_TYPE, this.parentType);
		return jsonObject;
	}

	@Override
	public String toString() {
		return "DeviceTypeDTO [label=" + label + ", id=" + id + ", manufacturerCode=" + manufacturerCode
				+ ", updatable=" + updatable + "]";
	}

}
