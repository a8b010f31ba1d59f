/*
 * Reports an access point's duty cycle as a float in a notification, stored under
 * "accesspoint.dutycycle" on top of the access point notification fields.
 */
package de.eq3.cbcs.vertx.eventbus.dto.notification;

import org.vertx.java.core.json.JsonObject;

public class AccessPointDutyCycleNotificationDTO extends AccessPointNotificationDTO {

    private float dutyCycleValue;

    public AccessPointDutyCycleNotificationDTO() {
    }

    public AccessPointDutyCycleNotificationDTO(final String accessPointId, final String callerId, int requestId, final BackendNotificationType notificationType,
            final float dutyCycleValue) {
        super(accessPointId, callerId, requestId, notificationType);
        this.dutyCycleValue = dutyCycleValue;
    }

    public float getDutyCycleValue() {
        return dutyCycleValue;
    }

    public void setDutyCycleValue(float dutyCycleValue) {
        this.dutyCycleValue = dutyCycleValue;
    }

    @Override
    public void init(JsonObject json) {
        super.init(json);
        // Any numeric JSON value is accepted and narrowed to float, and an absent key gives 0; for
        // example an integer 42 reads as 42.0f.
        this.dutyCycleValue = json.getNumber("accesspoint.dutycycle", 0).floatValue();
    }

    @Override
    public JsonObject toJson() {
        final JsonObject jsonObject = super.toJson();
        jsonObject.putNumber("accesspoint.dutycycle", this.dutyCycleValue);
        return jsonObject;
    }

}
