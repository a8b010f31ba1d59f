/*
 * Adds a send-request flag to a device command for device exclusion and carries it in JSON under
 * "exclusion.sendRequest", after the fields of the base device command.
 */
package de.eq3.cbcs.vertx.eventbus.dto.command;

import org.vertx.java.core.json.JsonObject;

public class DeviceExclusionCommandDTO extends DeviceCommandDTO {

    private boolean sendRequest;

    public DeviceExclusionCommandDTO() {
    }

    public DeviceExclusionCommandDTO(final String accessPointId, final String deviceId, final String callerId, int requestId, final BackendCommandType commandType,
            final boolean sendRequest) {
        super(accessPointId, deviceId, callerId, requestId, commandType);
        this.sendRequest = sendRequest;
    }

    public boolean isSendRequest() {
        return sendRequest;
    }

    public void setSendRequest(boolean sendRequest) {
        this.sendRequest = sendRequest;
    }

    @Override
    public void init(JsonObject json) {
        super.init(json);
        // A message without the key reads as true, so only an explicit false turns the request
        // off; toJson always writes the key, so a round trip keeps the flag as it was.
        sendRequest = json.getBoolean("exclusion.sendRequest", true);
    }

    @Override
    public JsonObject toJson() {
        final JsonObject jsonObject = super.toJson();
        jsonObject.putBoolean("exclusion.sendRequest", sendRequest);
        return jsonObject;
    }

}
