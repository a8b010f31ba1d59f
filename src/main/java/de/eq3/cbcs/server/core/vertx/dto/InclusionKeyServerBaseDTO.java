/*
 * Carries the fields shared by key-server inclusion request and response messages as a flat set of
 * JSON keys on the Vert.x event bus. An object is filled either by the full constructor or by the
 * no-arg constructor followed by init, which reads a JsonObject; toJson goes the other way and
 * writes into the object the parent class returns. Subclasses call super.init and super.toJson
 * first and then add their own keys to the same JsonObject. Base and subclass keys must therefore
 * stay distinct, or one would overwrite the other.
 */
package de.eq3.cbcs.server.core.vertx.dto;

import de.eq3.cbcs.vertx.eventbus.dto.AbstractDataTransferObject;

import org.vertx.java.core.json.JsonObject;

/**
 * Base class for inclusion key server messages
 */
public class InclusionKeyServerBaseDTO extends AbstractDataTransferObject {
    /**
     * Read and written under the literal key "accesspoint.id" rather than a constant from
     * EventBusObjectIdentifier. IncomingFrameDTO and StartWorkerDTO use the same literal, so
     * renaming it means changing each class.
     */
    private String accessPointId;
    private byte[] joiningDeviceSgtin;
    private byte[] networkKeyMic;
    private byte[] oneTimeKeyMic;
    private byte[] oneTimeKey;
    private byte[] joiningDeviceAddress;
    private byte[] joiningDeviceNewAddress;
    /**
     * Held as a byte here but sent over JSON as a number; see init and toJson for how values
     * outside the byte range are cut down.
     */
    private byte operationMode;
    private int manufacturerFirmwareVersion;

    public InclusionKeyServerBaseDTO() {
    }

    /**
     * Every array argument is stored by reference, with no copy, so a later change to a caller's
     * array also shows up in this message.
     */
    public InclusionKeyServerBaseDTO(String accessPointId, byte[] joiningDeviceSgtin, byte[] networkKeyMic, byte[] oneTimeKeyMic, byte[] oneTimeKey, byte[] joiningDeviceAddress, byte[] joiningDeviceNewAddress, byte operationMode, int manufacturerFirmwareVersion) {
        this.accessPointId = accessPointId;
        this.joiningDeviceSgtin = joiningDeviceSgtin;
        this.networkKeyMic = networkKeyMic;
        this.oneTimeKeyMic = oneTimeKeyMic;
        this.oneTimeKey = oneTimeKey;
        this.joiningDeviceAddress = joiningDeviceAddress;
        this.joiningDeviceNewAddress = joiningDeviceNewAddress;
        this.operationMode = operationMode;
        this.manufacturerFirmwareVersion = manufacturerFirmwareVersion;
    }

    public String getAccessPointId() {
        return accessPointId;
    }

    public void setAccessPointId(String accessPointId) {
        this.accessPointId = accessPointId;
    }

    /**
     * Like every byte-array getter here, this returns the stored array itself, so a caller that
     * modifies it changes this message too.
     */
    public byte[] getJoiningDeviceSgtin() {
        return joiningDeviceSgtin;
    }

    public void setJoiningDeviceSgtin(byte[] joiningDeviceSgtin) {
        this.joiningDeviceSgtin = joiningDeviceSgtin;
    }

    public byte[] getNetworkKeyMic() {
        return networkKeyMic;
    }

    public void setNetworkKeyMic(byte[] networkKeyMic) {
        this.networkKeyMic = networkKeyMic;
    }

    public byte[] getOneTimeKeyMic() {
        return oneTimeKeyMic;
    }

    public void setOneTimeKeyMic(byte[] oneTimeKeyMic) {
        this.oneTimeKeyMic = oneTimeKeyMic;
    }

    public byte[] getOneTimeKey() {
        return oneTimeKey;
    }

    public void setOneTimeKey(byte[] oneTimeKey) {
        this.oneTimeKey = oneTimeKey;
    }

    public byte[] getJoiningDeviceAddress() {
        return joiningDeviceAddress;
    }

    public void setJoiningDeviceAddress(byte[] joiningDeviceAddress) {
        this.joiningDeviceAddress = joiningDeviceAddress;
    }

    public byte[] getJoiningDeviceNewAddress() {
        return joiningDeviceNewAddress;
    }

    public void setJoiningDeviceNewAddress(byte[] joiningDeviceNewAddress) {
        this.joiningDeviceNewAddress = joiningDeviceNewAddress;
    }

    public byte getOperationMode() {
        return operationMode;
    }

    public void setOperationMode(byte operationMode) {
        this.operationMode = operationMode;
    }

    public int getManufacturerFirmwareVersion() {
        return manufacturerFirmwareVersion;
    }

    public void setManufacturerFirmwareVersion(int manufacturerFirmwareVersion) {
        this.manufacturerFirmwareVersion = manufacturerFirmwareVersion;
    }

    @Override
    public void init(JsonObject json) {
        // Runs first so the parent's fields are filled before this class reads its own keys from
        // the same object.
        super.init(json);
        this.accessPointId = json.getString("accesspoint.id");
        this.joiningDeviceSgtin = json.getBinary(EventBusObjectIdentifier.JSON_ELEMENT_INCLUSION_JD_SGTIN);
        this.networkKeyMic = json.getBinary(EventBusObjectIdentifier.JSON_ELEMENT_INCLUSION_NWK_MIC);
        this.oneTimeKeyMic = json.getBinary(EventBusObjectIdentifier.JSON_ELEMENT_INCLUSION_OTK_MIC);
        this.oneTimeKey = json.getBinary(EventBusObjectIdentifier.JSON_ELEMENT_INCLUSION_OTK);
        this.joiningDeviceAddress = json.getBinary(EventBusObjectIdentifier.JSON_ELEMENT_INCLUSION_JD_ADDRESS);
        this.joiningDeviceNewAddress = json.getBinary(EventBusObjectIdentifier.JSON_ELEMENT_INCLUSION_JD_NEW_ADDRESS);
        // A missing key yields 0. Otherwise the Integer is cut to its low eight bits and read as a
        // signed byte, so 300 becomes 44 and 200 becomes -56.
        this.operationMode = json.getInteger(EventBusObjectIdentifier.JSON_ELEMENT_INCLUSION_JD_OPERATION_MODE, 0).byteValue();
    }

    @Override
    public JsonObject toJson() {
        // Starts from the parent's JsonObject so that its keys and the keys below end up in one
        // message.
        JsonObject json = super.toJson();
        json.putString("accesspoint.id", accessPointId);
        json.putBinary(EventBusObjectIdentifier.JSON_ELEMENT_INCLUSION_JD_SGTIN, joiningDeviceSgtin);
        json.putBinary(EventBusObjectIdentifier.JSON_ELEMENT_INCLUSION_NWK_MIC, networkKeyMic);
        json.putBinary(EventBusObjectIdentifier.JSON_ELEMENT_INCLUSION_OTK_MIC, oneTimeKeyMic);
        json.putBinary(EventBusObjectIdentifier.JSON_ELEMENT_INCLUSION_OTK, oneTimeKey);
        json.putBinary(EventBusObjectIdentifier.JSON_ELEMENT_INCLUSION_JD_ADDRESS, joiningDeviceAddress);
        json.putBinary(EventBusObjectIdentifier.JSON_ELEMENT_INCLUSION_JD_NEW_ADDRESS, joiningDeviceNewAddress);
        // The byte is boxed and written as a signed number, so a stored -56 is sent as -56, not
        // 200; init turns that back into -56.
        json.putNumber(EventBusObjectIdentifier.JSON_ELEMENT_INCLUSION_JD_OPERATION_MODE, operationMode);
        return json;
    }
}
