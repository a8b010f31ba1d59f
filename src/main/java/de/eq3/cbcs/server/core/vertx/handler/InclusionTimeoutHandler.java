/*
 * Timer callback for one access point's inclusion window that switches off inclusion mode and
 * clears the stored timer id.
 */
package de.eq3.cbcs.server.core.vertx.handler;

import de.eq3.cbcs.devicemanagement.IAccessPoint;
import de.eq3.cbcs.devicemanagement.InclusionMode;
import de.eq3.cbcs.vertx.eventbus.dto.notification.AccessPointNotificationDTO;
import de.eq3.cbcs.vertx.eventbus.dto.notification.BackendNotificationType;

import org.vertx.java.core.Handler;
import org.vertx.java.core.Vertx;

/**
 * Ends an access point's inclusion window: the mode goes off and the change is announced.
 */
public class InclusionTimeoutHandler implements Handler<Long> {

    private final IAccessPoint accessPoint;
    private final Vertx vertx;

    public InclusionTimeoutHandler(IAccessPoint accessPoint, Vertx vertx) {
        this.accessPoint = accessPoint;
        this.vertx = vertx;
    }

    @Override
    public void handle(Long timerID) {
        accessPoint.setInclusionMode(InclusionMode.MODE_OFF);
        // Zero replaces the id of the timer that has just fired.
        accessPoint.setInclusionTimerID(0);
        // Published so every listener on the address receives it; the caller id "event" and
        // request id -1 mark a notification tied to no request.
        vertx.eventBus().publish("backend.notification.hmip", new AccessPointNotificationDTO(accessPoint.getID(), "event", -1,
                BackendNotificationType.ACCESS_POINT_INCLUSION_MODE_INACTIVE).toJson());
    }
}
