package de.eq3.cbcs.server.core.vertx.dto.ts;

import de.eq3.cbcs.vertx.eventbus.dto.AbstractDataTransferObject;

import org.vertx.java.core.json.JsonObject;

/**
 * This class represents a basic command object for the transaction subsystem.
 * It is build on top of the AbstraktDataTransferObject. This means this DTO has all features an AbstractDTO has.
 * All data is send thourgh json frames from and to a verticle.
 * 
 */
public class TransactionSubsystemBaseCommandDTO extends AbstractDataTransferObject implements ITransactionSubsystemCommandDTO {

    private String accessPointId;
    private String deviceId;
    private TransactionSubsystemCommandType commandType;

    public TransactionSubsystemBaseCommandDTO() {
    }

    public TransactionSubsystemBaseCommandDTO(String accessPointId, String deviceId, TransactionSubsystemCommandType commandType) {
        this.accessPointId = accessPointId;
        this.deviceId = deviceId;
        this.commandType = commandType;
    }

    @Override
    public String getAccessPointId() {
        return accessPointId;
    }

    @Override
    public void setAccessPointId(String accessPointId) {
        this.accessPointId = accessPointId;
    }

    @Override
    public String getDeviceId() {
        return deviceId;
    }

    @Override
    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    @Override
    public TransactionSubsystemCommandType getCommandType() {
        return commandType;
    }

    @Override
    public void setCommandType(TransactionSubsystemCommandType commandType) {
        this.commandType = commandType;
    }

    @Override
    public void init(JsonObject json) {
        super.init(json);
        // The keys are dotted names read flat from the top level of the object, not nested paths,
        // and must match the ones written in toJson.
        this.accessPointId = json.getString("accesspoint.id");
        this.deviceId = json.getString("device.id");
        // The command type travels as its string value and is mapped back with getByValue.
        this.commandType = TransactionSubsystemCommandType.getByValue(json.getString("subsystem.command"));
    }

    @Override
    public JsonObject toJson() {
        // Subclasses extend the object returned here, so the base fields are always present in
        // every derived frame.
        JsonObject jsonObject = super.toJson();
        jsonObject.putString("accesspoint.id", accessPointId);
        jsonObject.putString("device.id", deviceId);
        // toJson throws a NullPointerException when no command type was set, so a command type has
        // to be set before sending.
        jsonObject.putString("subsystem.command", this.commandType.getValue());

        return jsonObject;
    }

}
