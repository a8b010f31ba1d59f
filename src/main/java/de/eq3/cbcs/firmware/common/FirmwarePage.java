/*
 * Holds the data bytes of one firmware page and the MAC that goes with them, and converts both to
 * and from a JSON object under the keys data and mac.
 */
package de.eq3.cbcs.firmware.common;

import org.vertx.java.core.json.JsonObject;

public class FirmwarePage {

	private static final String JSON_KEY_PAGE_DATA = "data";
	private static final String JSON_KEY_PAGE_MAC = "mac";

	/**
	 * Both arrays are kept exactly as given, and the getters return them without copying.
	 */
	private final byte[] pageData;
	private final byte[] pageMAC;

	public FirmwarePage(byte[] pageData, byte[] pageMAC) {
		this.pageData = pageData;
		this.pageMAC = pageMAC;
	}

	public FirmwarePage(JsonObject serializedData, int formatVersion) {
		//TODO check format version
		pageData = serializedData.getBinary(JSON_KEY_PAGE_DATA);
		pageMAC = serializedData.getBinary(JSON_KEY_PAGE_MAC);
	}

	public byte[] getPageData() {
		return pageData;
	}

	public byte[] getPageMAC() {
		return pageMAC;
	}

	public JsonObject getSerializedData(int formatVersion) {
		JsonObject serializedData = new JsonObject();

		serializedData.putBinary(JSON_KEY_PAGE_DATA, pageData);
		serializedData.putBinary(JSON_KEY_PAGE_MAC, pageMAC);

		return serializedData;
	}

}
