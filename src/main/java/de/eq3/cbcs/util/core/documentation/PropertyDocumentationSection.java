/*
 * Lists the sections that property documentation can be grouped under, and each constant holds the
 * readable title that value() returns.
 */
package de.eq3.cbcs.util.core.documentation;

public enum PropertyDocumentationSection {
	PERSISTENCE("MongoDB"),
	ACCESSPOINT("Home Control Access Point"),
	CLIENT_API("Client API"),
	IP_SERVICES("Web Services"),
	SOLUTION_SECURITY("Point Solution Security"),
	HAP_FIRMWARE("Access Point Firmware Update"),
	DEVICE_FIRMWARE("Device Firmware Update"),
	ADAPTER("Adapter"),
	MONITORING("Monitoring"),
	ADMINISTRATION("Administration"),
	LEGACY("Legacy"),
	COMMON("Common"),
	METADATA("Meta Data");
	
	private PropertyDocumentationSection(String section) {
        this.section = section;
    }
    /**
     * Title given to the constructor, fixed for each constant.
     */
    private final String section;

    public String value() {
        return this.section;
    }
}
