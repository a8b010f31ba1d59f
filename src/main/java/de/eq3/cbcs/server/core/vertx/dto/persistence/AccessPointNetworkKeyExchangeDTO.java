/*
 * Carries an EncryptedNetworkKey, made of six byte arrays, to and from JSON, where each array is
 * stored as a hex string under its own key. init reads the six strings, turns them into bytes and
 * builds a new key from them. toJson writes the key's six arrays back as hex under the same keys.
 * Both methods call the parent first, so the base fields share the same JSON object.
 */
package de.eq3.cbcs.server.core.vertx.dto.persistence;

import de.eq3.cbcs.lib.hmiptrxcommadapter.EncryptedNetworkKey;
import de.eq3.cbcs.util.core.ByteArrayUtils;
import de.eq3.cbcs.vertx.eventbus.dto.AbstractDataTransferObject;

import org.vertx.java.core.json.JsonObject;

/**
 * DTO for a EncryptedNetworkKey
 * 
 *
 */
public class AccessPointNetworkKeyExchangeDTO extends AbstractDataTransferObject {

	private static final String OTK = "otk";

	private static final String NONCE_NWK2 = "nonceNwk2";

	private static final String NONCE_NWK = "nonceNwk";

	private static final String MIC_NWK = "micNwk";

	private static final String MIC_NWK2 = "micNwk2";

	private static final String ENC_NWK2 = "encNwk2";

	private EncryptedNetworkKey encryptedNetworkKey;

	/**
	 * Constructor
	 */
	public AccessPointNetworkKeyExchangeDTO() {
		// Fills the key with fresh arrays of lengths 16, 4, 4, 4, 4 and 16, so toJson can run
		// before init or a setter.
		this.encryptedNetworkKey = new EncryptedNetworkKey(new byte[16],
				new byte[4], new byte[4], new byte[4], new byte[4],
				new byte[16]);
	}

	/**
	 * Constructor supplying an EncryptedNetworkKey
	 * 
	 * @param pEncryptedNetworkKey
	 *            the EncryptedNetworkKey
	 */
	public AccessPointNetworkKeyExchangeDTO(
			final EncryptedNetworkKey pEncryptedNetworkKey) {
		this.encryptedNetworkKey = pEncryptedNetworkKey;
	}

	/**
	 * Sets the NetworkKeyExchange Data
	 * 
	 * @param pEncryptedNetworkKey
	 *            the EncryptedNetworkKey
	 */
	public void setEncryptedNetworkKey(
			final EncryptedNetworkKey pEncryptedNetworkKey) {
		this.encryptedNetworkKey = pEncryptedNetworkKey;
	}

	/**
	 * Returns the NetworkKeyExchange Data
	 * 
	 * @return the encrypted NetworkKeyExchange data
	 */
	public EncryptedNetworkKey getEncryptedNetworkKey() {
		return encryptedNetworkKey;
	}

	@Override
	public void init(JsonObject pDataTransferObject) {
		// The parent reads its own fields first; this method only adds the six key fields.
		super.init(pDataTransferObject);
		byte[] encNwk2 = ByteArrayUtils.getBytes(pDataTransferObject
				.getString(ENC_NWK2));
		byte[] micNwk2 = ByteArrayUtils.getBytes(pDataTransferObject
				.getString(MIC_NWK2));
		byte[] micNwk = ByteArrayUtils.getBytes(pDataTransferObject
				.getString(MIC_NWK));
		byte[] nonceNwk = ByteArrayUtils.getBytes(pDataTransferObject
				.getString(NONCE_NWK));
		byte[] nonceNwk2 = ByteArrayUtils.getBytes(pDataTransferObject
				.getString(NONCE_NWK2));
		byte[] otk = ByteArrayUtils.getBytes(pDataTransferObject
				.getString(OTK));
		// The arguments follow the order of the default constructor: encNwk2, micNwk2, micNwk,
		// nonceNwk, nonceNwk2, otk. Swapping two of the 4-byte fields would still compile but
		// would mix them up.
		this.encryptedNetworkKey = new EncryptedNetworkKey(encNwk2, micNwk2,
				micNwk, nonceNwk, nonceNwk2, otk);

	}

	@Override
	public JsonObject toJson() {
		// Starts from the parent's JSON so that its fields and the key fields end up in one
		// object.
		JsonObject dataTransferObject = super.toJson();
		dataTransferObject.putString(ENC_NWK2,
				ByteArrayUtils.getHexString(encryptedNetworkKey.getEncNwk2()));
		dataTransferObject.putString(MIC_NWK2,
				ByteArrayUtils.getHexString(encryptedNetworkKey.getMicNwk2()));
		dataTransferObject.putString(MIC_NWK,
				ByteArrayUtils.getHexString(encryptedNetworkKey.getMicNwk()));
		dataTransferObject.putString(NONCE_NWK,
				ByteArrayUtils.getHexString(encryptedNetworkKey.getNonceNwk()));
		dataTransferObject.putString(NONCE_NWK2,
				ByteArrayUtils.getHexString(encryptedNetworkKey.getNonceNwk2()));
		dataTransferObject.putString(OTK,
				ByteArrayUtils.getHexString(encryptedNetworkKey.getOtk()));
		// The keys written here are the ones init reads, so passing the output to init rebuilds an
		// equal key.
		return dataTransferObject;
	}
}
