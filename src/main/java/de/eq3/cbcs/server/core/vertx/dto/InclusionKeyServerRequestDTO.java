/*
 * Key-server request for including a joining device. It adds the joining device's nonce and MIC,
 * the network key encrypted for the access point, the access point nonce, an optional
 * joining-device key and a key-exchange version to the base inclusion fields. Values come in
 * through the constructor or init and go out through toJson, which writes on top of the base
 * class's JSON.
 */
package de.eq3.cbcs.server.core.vertx.dto;

import org.vertx.java.core.json.JsonObject;

/**
 * Class for inclusion key server request messages
 */
public class InclusionKeyServerRequestDTO extends InclusionKeyServerBaseDTO {
    private byte[] joiningDeviceNonce;
    private byte[] joiningDeviceMic;
    /**
     * Stored under JSON_ELEMENT_INCLUSION_ENCRYPTED_NWK_AP, which is a different key from the one
     * the response uses for the joining device's encrypted network key.
     */
    private byte[] encryptedNetworkKey;
    private byte[] accessPointNonce;
    /**
     * Optional. The constructor never sets it, so it stays null unless setJoiningDeviceKey or init
     * supplies it; while it is null, toJson leaves its key out.
     */
    private byte[] joiningDeviceKey;
    /**
     * Reading JSON that lacks this key gives 1. An object built with the no-arg constructor holds
     * 0 until init or the setter runs.
     */
    private int keyExchangeVersion;

    public InclusionKeyServerRequestDTO() {
    }

    public InclusionKeyServerRequestDTO(String accessPointId, byte[] joiningDeviceSgtin, byte[] joiningDeviceNonce, byte[] joiningDeviceMic, byte[] networkKeyMic, byte[] encryptedNetworkKey, byte[] oneTimeKeyMic, byte[] oneTimeKey, byte[] accessPointNonce, byte[] joiningDeviceAddress, byte[] joiningDeviceNewAddress, byte operationMode, int manufacturerFirmwareVersion, int keyExchangeVersion) {
        // The shared fields go to the base constructor in its own parameter order, which differs
        // from this constructor's order. Keep the two in step when adding a parameter.
        super(accessPointId, joiningDeviceSgtin, networkKeyMic, oneTimeKeyMic, oneTimeKey, joiningDeviceAddress, joiningDeviceNewAddress, operationMode, manufacturerFirmwareVersion);
        this.joiningDeviceNonce = joiningDeviceNonce;
        this.joiningDeviceMic = joiningDeviceMic;
        this.encryptedNetworkKey = encryptedNetworkKey;
        this.accessPointNonce = accessPointNonce;
        this.keyExchangeVersion = keyExchangeVersion;
    }

    public byte[] getJoiningDeviceNonce() {
        return joiningDeviceNonce;
    }

    public void setJoiningDeviceNonce(byte[] joiningDeviceNonce) {
        this.joiningDeviceNonce = joiningDeviceNonce;
    }

    public byte[] getJoiningDeviceMic() {
        return joiningDeviceMic;
    }

    public void setJoiningDeviceMic(byte[] joiningDeviceMic) {
        this.joiningDeviceMic = joiningDeviceMic;
    }

    public byte[] getEncryptedNetworkKey() {
        return encryptedNetworkKey;
    }

    public void setEncryptedNetworkKey(byte[] encryptedNetworkKey) {
        this.encryptedNetworkKey = encryptedNetworkKey;
    }

    public byte[] getAccessPointNonce() {
        return accessPointNonce;
    }

    public void setAccessPointNonce(byte[] accessPointNonce) {
        this.accessPointNonce = accessPointNonce;
    }

    public byte[] getJoiningDeviceKey() {
        return joiningDeviceKey;
    }

    public void setJoiningDeviceKey(byte[] joiningDeviceKey) {
        this.joiningDeviceKey = joiningDeviceKey;
    }

    public int getKeyExchangeVersion() {
        return keyExchangeVersion;
    }

    public void setKeyExchangeVersion(int keyExchangeVersion) {
        this.keyExchangeVersion = keyExchangeVersion;
    }

    @Override
    public void init(JsonObject json) {
        super.init(json);
        this.joiningDeviceNonce = json.getBinary(EventBusObjectIdentifier.JSON_ELEMENT_INCLUSION_NONCE_JD);
        this.joiningDeviceMic = json.getBinary(EventBusObjectIdentifier.JSON_ELEMENT_INCLUSION_MIC_JD);
        this.encryptedNetworkKey = json.getBinary(EventBusObjectIdentifier.JSON_ELEMENT_INCLUSION_ENCRYPTED_NWK_AP);
        this.accessPointNonce = json.getBinary(EventBusObjectIdentifier.JSON_ELEMENT_INCLUSION_NONCE_AP);
        // Read only when the key is present. If the JSON lacks it, init on a reused object keeps
        // the key set earlier.
        if (json.containsField("inclusion.joining.device.key")) {
            this.joiningDeviceKey = json.getBinary("inclusion.joining.device.key");
        }
        // A message without the key is treated as version 1.
        this.keyExchangeVersion = json.getInteger("inclusion.joining.key.exchange", 1);
    }

    @Override
    public JsonObject toJson() {
        JsonObject json = super.toJson();
        json.putBinary(EventBusObjectIdentifier.JSON_ELEMENT_INCLUSION_NONCE_JD, joiningDeviceNonce);
        json.putBinary(EventBusObjectIdentifier.JSON_ELEMENT_INCLUSION_MIC_JD, joiningDeviceMic);
        json.putBinary(EventBusObjectIdentifier.JSON_ELEMENT_INCLUSION_ENCRYPTED_NWK_AP, encryptedNetworkKey);
        json.putBinary(EventBusObjectIdentifier.JSON_ELEMENT_INCLUSION_NONCE_AP, accessPointNonce);
        // Left out rather than written as null, which matches init reading the key only when it is
        // present.
        if (joiningDeviceKey != null) {
            json.putBinary("inclusion.joining.device.key", joiningDeviceKey);
        }
        json.putNumber("inclusion.joining.key.exchange", keyExchangeVersion);
        return json;
    }
}
