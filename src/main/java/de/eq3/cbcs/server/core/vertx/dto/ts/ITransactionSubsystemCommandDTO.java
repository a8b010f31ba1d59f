package de.eq3.cbcs.server.core.vertx.dto.ts;

import org.vertx.java.core.json.JsonObject;

/**
 * This interface represents a command object for the transaction subsystem.
 * All data is send thourgh json frames from and to a verticle.
 * 
 */
public interface ITransactionSubsystemCommandDTO {

    public String getAccessPointId();

    public void setAccessPointId(String accessPointId);

    public String getDeviceId();

    public void setDeviceId(String deviceId);

    public TransactionSubsystemCommandType getCommandType();

    public void setCommandType(TransactionSubsystemCommandType commandType);

    /**
     * init and toJson must use the same JSON keys, so an object built by init on one verticle
     * reproduces what toJson wrote on another.
     */
    public void init(JsonObject json);

    public JsonObject toJson();

}
