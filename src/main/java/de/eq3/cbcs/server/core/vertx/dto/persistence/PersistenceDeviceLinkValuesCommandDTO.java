package de.eq3.cbcs.server.core.vertx.dto.persistence;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.vertx.java.core.json.JsonObject;

/**
 * DTO for a link with values
 * 
 *
 */
public class PersistenceDeviceLinkValuesCommandDTO extends
		PersistenceDeviceLinkCommandDTO {
	/* Map of parameter keys and their values */
	private Map<String, Object> values;

	/**
	 * Constructor
	 */
	public PersistenceDeviceLinkValuesCommandDTO() {
		// A default-constructed DTO starts with an empty, modifiable map so putDeviceParameter
		// works before init.
		values = new HashMap<String, Object>();
	}

	/**
	 * Constructor
	 */
	public PersistenceDeviceLinkValuesCommandDTO(
			final PersistenceCommandType pCommandType,
			final String pDeviceId, final int pChannelIndex,
			final String pSecondDeviceId,
			final int pSecondChannelIndex, final Map<String, Object> pValues) {
		super(pCommandType, pDeviceId, pChannelIndex, pSecondDeviceId,
				pSecondChannelIndex);
		// The caller's map is kept as given, and a null argument leaves the map null, so put, get
		// and toJson would then fail.
		this.values = pValues;
	}

	/**
	 * Put a device parameter
	 * 
	 * @param pParameterKey
	 *            the parameter key
	 * @param pValue
	 *            the parameter value
	 */
	public void putDeviceParameter(final String pParameterKey,
			final Object pValue) {
		this.values.put(pParameterKey, pValue);
	}

	/**
	 * Return a device parameter
	 * 
	 * @param pParameterKey
	 *            the parameter key
	 * @return the parameter value
	 */
	public Object getDeviceParameter(final String pParameterKey) {
		return this.values.get(pParameterKey);
	}

	/**
	 * Returns all parameter keys
	 * 
	 * @return the set of parameter keys
	 */
	public Set<String> getDeviceParameterKeys() {
		// The key set is backed by the current map; it reflects later puts, and a new map replaces
		// it on init.
		return this.values.keySet();
	}

	/**
	 * Returns the map of parameters
	 * 
	 * @return the map of parameters
	 */
	public Map<String, Object> getValues() {
		return this.values;
	}

	@Override
	public void init(JsonObject pDataTransferObject) {
		super.init(pDataTransferObject);
		JsonObject valuesJson = pDataTransferObject
				.getObject("device.parameters.values");
		// A missing "device.parameters.values" gives an empty map; otherwise the map comes from
		// toMap on the JSON object.
		if (valuesJson != null) {
			this.values = valuesJson.toMap();
		} else {
			this.values = new HashMap<String, Object>();
		}
	}

	@Override
	public JsonObject toJson() {
		JsonObject dataTransferObject = super.toJson();
		// The values are stored under the same key as in the channel values DTO, so both kinds of
		// save command share one parameter format.
		dataTransferObject.putObject(
				"device.parameters.values", new JsonObject(values));
		return dataTransferObject;
	}
}
