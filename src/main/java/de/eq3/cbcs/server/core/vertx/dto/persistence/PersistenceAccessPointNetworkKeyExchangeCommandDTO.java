package de.eq3.cbcs.server.core.vertx.dto.persistence;

import org.vertx.java.core.json.JsonObject;

/**
 * DTO for the persistence network key exchange data
 * 
 *
 */
public class PersistenceAccessPointNetworkKeyExchangeCommandDTO extends
		PersistenceAccessPointCommandDTO {

	/**
	 * Holds the key-exchange payload; it is serialised nested under "networkKeyExchange", not
	 * flattened into the command object.
	 */
	private AccessPointNetworkKeyExchangeDTO networkKeyExchangeDTO;

	/**
	 * Constructor
	 */
	public PersistenceAccessPointNetworkKeyExchangeCommandDTO() {
	}

	/**
	 * Constructor
	 * 
	 * @param pCommandType
	 *            the command type
	 * @param pAccessPointId
	 *            the access point id
	 * @param pNwkKeyExchange
	 *            the network key exchange dto
	 */
	public PersistenceAccessPointNetworkKeyExchangeCommandDTO(
			final PersistenceCommandType pCommandType,
			final String pAccessPointId,
			final AccessPointNetworkKeyExchangeDTO pNwkKeyExchange) {
		super(pCommandType, pAccessPointId);
		this.networkKeyExchangeDTO = pNwkKeyExchange;
	}

	/**
	 * Return the network key exchange dto
	 * 
	 * @return the network key exchange dto
	 */
	public AccessPointNetworkKeyExchangeDTO getNetworkKeyExchangeDTO() {
		return networkKeyExchangeDTO;
	}

	/**
	 * Sets the network exchange dto
	 * 
	 * @param pNwkKeyExchange
	 *            the networkkeyexchange dto
	 */
	public void setNetworkKeyExchangeDTO(
			final AccessPointNetworkKeyExchangeDTO pNwkKeyExchange) {
		this.networkKeyExchangeDTO = pNwkKeyExchange;
	}

	@Override
	public void init(JsonObject pDataTransferObject) {
		super.init(pDataTransferObject);
		// A fresh DTO is created on every init, so an earlier payload is never partly merged with
		// new data.
		this.networkKeyExchangeDTO = new AccessPointNetworkKeyExchangeDTO();
		// The nested object is read under "networkKeyExchange" and must be present, since
		// AccessPointNetworkKeyExchangeDTO.init reads its fields from it.
		this.networkKeyExchangeDTO.init(pDataTransferObject
				.getObject("networkKeyExchange"));
	}

	@Override
	public JsonObject toJson() {
		JsonObject dataTransferObject = super.toJson();
		// Serialising requires networkKeyExchangeDTO to be set, either through the constructor or
		// the setter, or through init.
		dataTransferObject.putObject("networkKeyExchange",
				this.networkKeyExchangeDTO.toJson());
		return dataTransferObject;
	}
}
