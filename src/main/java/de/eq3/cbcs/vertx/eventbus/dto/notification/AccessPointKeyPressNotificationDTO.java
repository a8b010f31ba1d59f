/*
 * Carries a key press type as a single byte in an access point notification, under
 * "accesspoint.keypresstype".
 */
package de.eq3.cbcs.vertx.eventbus.dto.notification;

import org.vertx.java.core.json.JsonObject;

public class AccessPointKeyPressNotificationDTO extends AccessPointNotificationDTO {

    private byte keyPressType;

    public AccessPointKeyPressNotificationDTO() {
    }

    public AccessPointKeyPressNotificationDTO(final String accessPointId, final String callerId, int requestId, final BackendNotificationType notificationType,
            final byte keyPressType) {
        super(accessPointId, callerId, requestId, notificationType);
        this.keyPressType = keyPressType;
    }

    public byte getKeyPressType() {
        return keyPressType;
    }

    public void setKeyPressType(byte keyPressType) {
        this.keyPressType = keyPressType;
    }

    @Override
    public void init(JsonObject json) {
        super.init(json);
        // The JSON integer is narrowed to a byte, so only its low eight bits remain: 3 stays 3,
        // 200 becomes -56 and 256 becomes 0. An absent key gives 0.
        this.keyPressType = (byte) json.getInteger("accesspoint.keypresstype", 0).intValue();
    }

    @Override
    public JsonObject toJson() {
        final JsonObject jsonObject = super.toJson();
        // A value that wrapped on reading is written back in its byte form, for example -56 and
        // not 200.
        jsonObject.putNumber("accesspoint.keypresstype", this.keyPressType);
        return jsonObject;
    }

}
