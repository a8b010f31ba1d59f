/*
 * Key-server answer to an inclusion request. It copies the base fields from the request and adds
 * the joining device's encrypted network key, the key server nonce, a local-key-mode flag and an
 * accepted flag. The one-argument constructor builds a rejection and the five-argument one an
 * acceptance. init and toJson carry the extra fields on top of the base JSON.
 */
package de.eq3.cbcs.server.core.vertx.dto;

import org.vertx.java.core.json.JsonObject;

/**
 * Class for inclusion key server response messages
 */
public class InclusionKeyServerResponseDTO extends InclusionKeyServerBaseDTO {
    private byte[] joiningDeviceEncryptedNetworkKey;
    private byte[] keyServerNonce;
    /**
     * Both flags start as false, and init also sets them to false when the JSON lacks their keys.
     */
    private boolean localKeyMode = false;
    private boolean accepted = false;

    public InclusionKeyServerResponseDTO() {
    }

    public InclusionKeyServerResponseDTO(InclusionKeyServerRequestDTO request) {
        // Rejection: a new four-byte array takes the place of the network key MIC, and the
        // encrypted key and key server nonce stay null. The request's own nonces, joining-device
        // MIC, encrypted key and joining-device key are not copied.
        super(request.getAccessPointId(), request.getJoiningDeviceSgtin(), new byte[4], request.getOneTimeKeyMic(), request.getOneTimeKey(), request.getJoiningDeviceAddress(), request.getJoiningDeviceNewAddress(), request.getOperationMode(), request.getManufacturerFirmwareVersion());
        accepted = false;
    }

    public InclusionKeyServerResponseDTO(InclusionKeyServerRequestDTO request, byte[] joiningDeviceEncryptedNetworkKey, byte[] networkKeyMic, byte[] keyServerNonce, boolean localKeyMode) {
        // Acceptance: networkKeyMic comes from the caller and replaces the request's value. Every
        // other base field is copied from the request by reference.
        super(request.getAccessPointId(), request.getJoiningDeviceSgtin(), networkKeyMic, request.getOneTimeKeyMic(), request.getOneTimeKey(), request.getJoiningDeviceAddress(), request.getJoiningDeviceNewAddress(), request.getOperationMode(), request.getManufacturerFirmwareVersion());
        this.joiningDeviceEncryptedNetworkKey = joiningDeviceEncryptedNetworkKey;
        this.keyServerNonce = keyServerNonce;
        this.localKeyMode = localKeyMode;
        accepted = true;
    }

    public byte[] getJoiningDeviceEncryptedNetworkKey() {
        return joiningDeviceEncryptedNetworkKey;
    }

    public void setJoiningDeviceEncryptedNetworkKey(byte[] joiningDeviceEncryptedNetworkKey) {
        this.joiningDeviceEncryptedNetworkKey = joiningDeviceEncryptedNetworkKey;
    }

    public byte[] getKeyServerNonce() {
        return keyServerNonce;
    }

    public void setKeyServerNonce(byte[] keyServerNonce) {
        this.keyServerNonce = keyServerNonce;
    }

    public boolean isLocalKeyMode() {
        return localKeyMode;
    }

    public void setLocalKeyMode(boolean localKeyMode) {
        this.localKeyMode = localKeyMode;
    }

    public boolean isAccepted() {
        return accepted;
    }

    public void setAccepted(boolean accepted) {
        this.accepted = accepted;
    }

    @Override
    public void init(JsonObject json) {
        super.init(json);
        joiningDeviceEncryptedNetworkKey = json.getBinary(EventBusObjectIdentifier.JSON_ELEMENT_INCLUSION_ENCRYPTED_NWK_JD);
        keyServerNonce = json.getBinary(EventBusObjectIdentifier.JSON_ELEMENT_INCLUSION_NONCE_KS);
        localKeyMode = json.getBoolean(EventBusObjectIdentifier.JSON_ELEMENT_INCLUSION_KEY_MODE_LOCAL, false);
        // A message without the accepted key is read as a rejection.
        accepted = json.getBoolean(EventBusObjectIdentifier.JSON_ELEMENT_INCLUSION_ACCEPTED, false);
    }

    @Override
    public JsonObject toJson() {
        JsonObject json = super.toJson();
        json.putBinary(EventBusObjectIdentifier.JSON_ELEMENT_INCLUSION_ENCRYPTED_NWK_JD, joiningDeviceEncryptedNetworkKey);
        json.putBinary(EventBusObjectIdentifier.JSON_ELEMENT_INCLUSION_NONCE_KS, keyServerNonce);
        json.putBoolean(EventBusObjectIdentifier.JSON_ELEMENT_INCLUSION_KEY_MODE_LOCAL, localKeyMode);
        json.putBoolean(EventBusObjectIdentifier.JSON_ELEMENT_INCLUSION_ACCEPTED, accepted);
        return json;
    }
}
