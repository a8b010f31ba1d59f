/*
 * Holds one device's state and maps it to and from a Vert.x JsonObject whose keys carry a
 * "device." prefix. The type and the description are nested JsonObjects handled by DeviceTypeDTO
 * and DeviceDescDTO: init and toJson pass those parts to the nested objects' own init and toJson,
 * and read or write the flat fields directly. In both directions the base class's init or toJson
 * runs first.
 */
package de.eq3.cbcs.vertx.eventbus.dto.objects;

import de.eq3.cbcs.vertx.eventbus.dto.AbstractDataTransferObject;

import org.vertx.java.core.json.JsonObject;

public class DeviceDTO extends AbstractDataTransferObject {

	private String deviceId;
	/**
	 * Set by the full constructor or by init, and init always replaces it with a fresh object, so
	 * a toJson call after init can dereference it.
	 */
	private DeviceTypeDTO typeDTO;
	/**
	 * No setter exists, so only the full constructor or init assigns it.
	 */
	private DeviceDescDTO descDTO;
	private int firmwareVersion;
	private int availableFirmwareVersion;
	private String inclusionState;
	private String updateState;

	public DeviceDTO() {
	}

	public DeviceDTO(final String deviceId, final DeviceTypeDTO typeDTO,
			final DeviceDescDTO descriptionDTO, final int firmwareVersion,
			final int availableFirmwareVersion, final String inclusionState, final String updateState) {

		this.deviceId = deviceId;
		this.typeDTO = typeDTO;
		this.descDTO = descriptionDTO;
		this.firmwareVersion = firmwareVersion;
		this.availableFirmwareVersion = availableFirmwareVersion;
		this.inclusionState = inclusionState;
		this.updateState = updateState;
	}

	/**
	 * @return the deviceId
	 */
	public String getDeviceId() {
		return deviceId;
	}

	/**
	 * @param deviceId
	 *            the deviceId to set
	 */
	public void setDeviceId(final String deviceId) {
		this.deviceId = deviceId;
	}

	/**
	 * @return the device description
	 */
	public DeviceDescDTO getDescDTO() {
		return descDTO;
	}

	/**
	 * @return the devicetype
	 */
	public DeviceTypeDTO getTypeDTO() {
		return typeDTO;
	}

	/**
	 * @param typeDTO
	 *            the typeDTO to set
	 */
	public void setTypeDTO(final DeviceTypeDTO typeDTO) {
		this.typeDTO = typeDTO;
	}

	/**
	 * @return the firmwareVersion
	 */
	public int getFirmwareVersion() {
		return firmwareVersion;
	}

	/**
	 * @param firmwareVersion
	 *            the firmware version to set
	 */
	public void setFirmwareVersion(final int firmwareVersion) {
		this.firmwareVersion = firmwareVersion;
	}

	/**
	 * @return the available firmwareVersion
	 */
	public int getAvailableFirmwareVersion() {
		return availableFirmwareVersion;
	}

	/**
	 * @param availableFirmwareVersion
	 *            the available firmware version to set
	 */
	public void setAvailableFirmwareVersion(final int availableFirmwareVersion) {
		this.availableFirmwareVersion = availableFirmwareVersion;
	}

	/**
	 * @return the inclusion state
	 */
	public String getInclusionState() {
		return inclusionState;
	}

	/**
	 * @param inclusionState
	 *            the Inclusion State to set
	 */
	public void setInclusionState(final String inclusionState) {
		this.inclusionState = inclusionState;
	}

	/**
	 * @return the update state
	 */
	public String getUpdateState() {
		return updateState;
	}

	/**
	 * @param updateState
	 *            the update state to set
	 */
	public void setUpdateState(final String updateState) {
		this.updateState = updateState;
	}

	@Override
	public void init(JsonObject json) {
		super.init(json);
		this.deviceId = json.getString("device.id");

		JsonObject type = json.getObject("device.type");
		JsonObject descr = json.getObject("device.descr");

		// A fresh object is made even when "device.type" is absent, and its init is then skipped,
		// so its fields keep Java defaults. A message without a type therefore gives id 0 and
		// manufacturerCode 0, not the -1 that DeviceTypeDTO.init uses for a missing key.
		this.typeDTO = new DeviceTypeDTO();
		if(type != null) this.typeDTO.init(type);

		this.descDTO = new DeviceDescDTO();
		if(descr != null) this.descDTO.init(descr);

		// A missing version number reads as 0, and toJson writes that 0 back.
		this.firmwareVersion = json.getInteger("device.version", 0);
		this.availableFirmwareVersion = json.getInteger("device.availableversion", 0);

		this.inclusionState = json.getString("device.inclusionstate");
		this.updateState = json.getString("device.updatestate");
	}

	@Override
	public JsonObject toJson() {
		JsonObject jsonObject = super.toJson();
		jsonObject.putString("device.id", this.deviceId);
		// Nested DTOs are written as sub-objects, matching the getObject reads in init.
		jsonObject.putObject("device.type", this.typeDTO.toJson());
		jsonObject.putObject("device.descr", this.descDTO.toJson());
		jsonObject.putNumber("device.version", this.firmwareVersion);
		jsonObject.putNumber("device.availableversion", this.availableFirmwareVersion);
		jsonObject.putString("device.inclusionstate", this.inclusionState);
		jsonObject.putString("device.updatestate", this.updateState);
		return jsonObject;
	}

}
