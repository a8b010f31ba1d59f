package de.eq3.cbcs.server.core.vertx.dto.persistence;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.vertx.java.core.json.JsonObject;

/**
 * DTO for a channel of a device with values
 * 
 *
 */
public class PersistenceDeviceChannelValuesCommandDTO extends
		PersistenceDeviceChannelCommandDTO {
	/* Map of parameter keys and their values */
	private Map<String, Object> values;

	/**
	 * Constructor
	 */
	public PersistenceDeviceChannelValuesCommandDTO() {
		// A default-constructed DTO starts with an empty, modifiable map so putDeviceParameter
		// works before init.
		values = new HashMap<String, Object>();
	}

	/**
	 * Constructor
	 */
	public PersistenceDeviceChannelValuesCommandDTO(
			final PersistenceCommandType pCommandType,
			final String pDeviceId, final int pChannelIndex,
			final Map<String, Object> pValues) {
		super(pCommandType, pDeviceId, pChannelIndex);
		// The caller's map is kept as given, so later changes made through either reference affect
		// the other.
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
		// The key set is backed by the current map, so changes to the map show through it.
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
		// A missing "device.parameters.values" object gives an empty map rather than null, so the
		// accessors and toJson stay usable.
		if(valuesJson != null) {
			this.values = valuesJson.toMap();
		}
		else {
			this.values = new HashMap<String, Object>();
		}
	}

	@Override
	public JsonObject toJson() {
		JsonObject dataTransferObject = super.toJson();
		// The values map must not be null here; the constructor that takes a map can leave it
		// null.
		dataTransferObject.putObject("device.parameters.values", new JsonObject(values));
		return dataTransferObject;
	}
}
