/*
 * Represents an encrypted firmware image as header values (format, manufacturer code, device type
 * IDs, a three-part version, start page and image size), a firmware MAC, and an ordered array of
 * pages that each carry their own data and MAC. One constructor takes the values directly, and the
 * other rebuilds them from the JSON that getSerializedData produces under the same keys. In that
 * JSON the format and version parts are plain numbers. The code, the IDs, the start page and the
 * size travel as prefixed hex strings read with ParsingUtils, and the MAC goes through the JSON
 * binary accessors. Pages are serialized with the firmware's format version.
 */
package de.eq3.cbcs.firmware.common;

import de.eq3.cbcs.firmware.common.intern.ParsingUtils;
import de.eq3.cbcs.util.core.InvalidParameterLengthException;

import org.vertx.java.core.json.JsonArray;
import org.vertx.java.core.json.JsonObject;

public class EncryptedFirmware {

	public static final int FORMAT_VERSION = 1;

	private static final String JSON_KEY_FORMAT_VERSION = "format";
	private static final String JSON_KEY_MANUFACTURER_CODE = "manufacturercode";
	private static final String JSON_KEY_DEVICE_TYPE_IDS = "devices";
	private static final String JSON_KEY_VERSION_MAJOR = "version.major";
	private static final String JSON_KEY_VERSION_MINOR = "version.minor";
	private static final String JSON_KEY_VERSION_PATCH = "version.patch";
	private static final String JSON_KEY_START_PAGE = "startpage";
	private static final String JSON_KEY_IMAGE_SIZE = "size";
	private static final String JSON_KEY_FIRMWARE_MAC = "mac";
	private static final String JSON_KEY_FIRMWARE = "firmware";
	
	private final int formatVersion;
	private final int manufacturerCode;
	private final int[] deviceTypeIDs;
	private final int versionMajor;
	private final int versionMinor;
	private final int versionPatch;
	private final int startPage;
	private final int imageSize;
	private final byte[] firmwareMAC;
	private final FirmwarePage[] firmwarePages;

	/**
	 * The arrays are stored as given, without copying, so later changes made by the caller show
	 * through the getters.
	 */
	public EncryptedFirmware(int formatVersion, int manufacturerCode, int[] deviceTypeIDs, int versionMajor, int versionMinor, int versionPatch, int startPage, int imageSize, byte[] firmwareMAC, FirmwarePage[] firmwarePages) {
		this.formatVersion = formatVersion;
		this.manufacturerCode = manufacturerCode;
		this.deviceTypeIDs = deviceTypeIDs;
		this.versionMajor = versionMajor;
		this.versionMinor = versionMinor;
		this.versionPatch = versionPatch;
		this.startPage = startPage;
		this.imageSize = imageSize;
		this.firmwareMAC = firmwareMAC;
		this.firmwarePages = firmwarePages;
	}

	public EncryptedFirmware(JsonObject serializedData) throws InvalidParameterLengthException {
		// getInteger returns a boxed Integer, so a missing key fails with NullPointerException
		// when it is unboxed into the int field; the same holds for the three version keys.
		formatVersion = serializedData.getInteger(JSON_KEY_FORMAT_VERSION);
		// The code is read as a string and parsed by ParsingUtils, which matches the prefixed hex
		// string that getSerializedData writes.
		manufacturerCode = ParsingUtils.getIntegerValue(serializedData.getString(JSON_KEY_MANUFACTURER_CODE));

		JsonArray deviceTypeIDStrings = serializedData.getArray(JSON_KEY_DEVICE_TYPE_IDS);
		deviceTypeIDs = new int[deviceTypeIDStrings.size()];
		for (int i = 0; i < deviceTypeIDs.length; i++) {
			// Calling toString lets each entry be parsed whatever JSON type it holds, while
			// getSerializedData writes them as hex strings.
			deviceTypeIDs[i] = ParsingUtils.getIntegerValue(deviceTypeIDStrings.get(i).toString());
		}

		versionMajor = serializedData.getInteger(JSON_KEY_VERSION_MAJOR);
		versionMinor = serializedData.getInteger(JSON_KEY_VERSION_MINOR);
		versionPatch = serializedData.getInteger(JSON_KEY_VERSION_PATCH);
		startPage = ParsingUtils.getIntegerValue(serializedData.getString(JSON_KEY_START_PAGE));
		imageSize = ParsingUtils.getIntegerValue(serializedData.getString(JSON_KEY_IMAGE_SIZE));
		firmwareMAC = serializedData.getBinary(JSON_KEY_FIRMWARE_MAC);

		JsonArray pages = serializedData.getArray(JSON_KEY_FIRMWARE);
		firmwarePages = new FirmwarePage[pages.size()];
		for (int i = 0; i < firmwarePages.length; i++) {
			// Each array entry must be a JSON object, or the cast throws ClassCastException.
			JsonObject serializedPage = (JsonObject) pages.get(i);
			firmwarePages[i] = new FirmwarePage(serializedPage, formatVersion);
		}
	}

	public int getManufacturerCode() {
		return manufacturerCode;
	}

	/**
	 * Returns the internal array, so writing to it changes this firmware's device type IDs.
	 */
	public int[] getDeviceTypeIDs() {
		return deviceTypeIDs;
	}

	public int getVersionMajor() {
		return versionMajor;
	}

	public int getVersionMinor() {
		return versionMinor;
	}

	public int getVersionPatch() {
		return versionPatch;
	}

	public int getStartPage() {
		return startPage;
	}

	public int getImageSize() {
		return imageSize;
	}

	public byte[] getFirmwareMAC() {
		return firmwareMAC;
	}

	public FirmwarePage[] getFirmwarePages() {
		return firmwarePages;
	}

	public JsonObject getSerializedData() {
		JsonObject serializedData = new JsonObject();
		serializedData.putNumber(JSON_KEY_FORMAT_VERSION, formatVersion);
		// The second argument is 16 for the manufacturer code and the start page, and 32 for the
		// device type IDs and the image size. The JSON constructor reads all of these back with
		// ParsingUtils.getIntegerValue.
		serializedData.putString(JSON_KEY_MANUFACTURER_CODE, ParsingUtils.getHexStringWithPefix(manufacturerCode, 16));

		JsonArray deviceTypeIDStrings = new JsonArray();
		for (int i = 0; i < deviceTypeIDs.length; i++) {
			deviceTypeIDStrings.addString(ParsingUtils.getHexStringWithPefix(deviceTypeIDs[i], 32));
		}
		serializedData.putArray(JSON_KEY_DEVICE_TYPE_IDS, deviceTypeIDStrings);

		serializedData.putNumber(JSON_KEY_VERSION_MAJOR, versionMajor);
		serializedData.putNumber(JSON_KEY_VERSION_MINOR, versionMinor);
		serializedData.putNumber(JSON_KEY_VERSION_PATCH, versionPatch);
		serializedData.putString(JSON_KEY_START_PAGE, ParsingUtils.getHexStringWithPefix(startPage, 16));
		serializedData.putString(JSON_KEY_IMAGE_SIZE, ParsingUtils.getHexStringWithPefix(imageSize, 32));
		serializedData.putBinary(JSON_KEY_FIRMWARE_MAC, firmwareMAC);

		JsonArray firmwareData = new JsonArray();
		for (int i = 0; i < firmwarePages.length; i++) {
			// Pages are written in array order, and the JSON constructor keeps that order because
			// it rebuilds them by index.
			firmwareData.addObject(firmwarePages[i].getSerializedData(formatVersion));
		}
		serializedData.putArray(JSON_KEY_FIRMWARE, firmwareData);

		return serializedData;
	}

}
