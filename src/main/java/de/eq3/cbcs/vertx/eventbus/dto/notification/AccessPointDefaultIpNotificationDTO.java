/*
 * Carries an access point's default IP as a Number in a notification, read and written under
 * "accesspoint.defaultip" after the access point and base notification fields.
 */
package de.eq3.cbcs.vertx.eventbus.dto.notification;

import org.vertx.java.core.json.JsonObject;

public class AccessPointDefaultIpNotificationDTO extends AccessPointNotificationDTO {

    /**
     * Kept as a Number, so whatever numeric type arrives in JSON passes through as it is; it is
     * not parsed or formatted as an address here.
     */
    private Number defaultIp;

    public AccessPointDefaultIpNotificationDTO() {
    }

    public AccessPointDefaultIpNotificationDTO(final String accessPointId, final String callerId, int requestId, final BackendNotificationType notificationType,
            final Number defaultIp) {
        super(accessPointId, callerId, requestId, notificationType);
        this.defaultIp = defaultIp;
    }

    public Number getDefaultIp() {
        return defaultIp;
    }

    public void setDefaultIp(Number defaultIp) {
        this.defaultIp = defaultIp;
    }

    @Override
    public void init(JsonObject json) {
        super.init(json);
        // An absent key reads as the integer 0 rather than null, so getDefaultIp has a value after
        // any init.
        defaultIp = json.getNumber("accesspoint.defaultip", new Integer(0).intValue());
    }

    @Override
    public JsonObject toJson() {
        final JsonObject jsonObject = super.toJson();
        jsonObject.putNumber("accesspoint.defaultip", defaultIp);
        return jsonObject;
    }

}
