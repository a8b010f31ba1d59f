/*
 * Translates each OTAU interval response from the transceiver adapter into a backend notification
 * type and publishes it as JSON on the "backend.notification.hmip" event bus address. The listener
 * keeps only the event bus given at construction, and each callback builds one access point
 * notification tagged with the OTAU interval caller id.
 */
package de.eq3.cbcs.server.core.internal;

import de.eq3.cbcs.lib.hmiptrxcommadapter.IOtauResponseListener;
import de.eq3.cbcs.lib.hmiptrxcommadapter.OtauResponseEventArgs;
import de.eq3.cbcs.util.EQ3LoggerFactory;
import de.eq3.cbcs.util.IEQ3Logger;
import de.eq3.cbcs.vertx.eventbus.dto.notification.AccessPointNotificationDTO;
import de.eq3.cbcs.vertx.eventbus.dto.notification.BackendNotificationType;

import org.vertx.java.core.eventbus.EventBus;

/**
 * Listens for OTAU interval responses an updates the backend with the
 * information.
 */
public class HMIPTRXOtauResponseListener implements IOtauResponseListener {

    private static IEQ3Logger       logger                                = EQ3LoggerFactory
                                                                                          .getLogger(HMIPTRXOtauResponseListener.class);

    /**
     * Caller id for OTAU interval responses.
     */
    public static final String      OTAU_INTERVAL_SEND_RESPONSE_CALLER_ID = "otau.interval.response";

    private EventBus                eventBus;

    public HMIPTRXOtauResponseListener(EventBus eventBus) {
        this.eventBus = eventBus;
    }

    @Override
    public void otauResponseReceived(OtauResponseEventArgs response) {
        BackendNotificationType notificationtype = null;
        // NO_REPLY maps to UNREACH, while ROUTED, ACK and MULTI_CAST all end up as RESPONSE_ACK.
        // Any response value without its own case falls to the default and becomes RESPONSE_NAK.
        switch (response.getResponse()) {
        case NO_REPLY:
            notificationtype = BackendNotificationType.UNREACH;
            break;
        case DUTY_CYCLE:
            notificationtype = BackendNotificationType.DUTY_CYCLE;
            break;
        case BUSY:
            notificationtype = BackendNotificationType.STACK_BUSY;
            break;
        case ROUTED:
            logger.debug("AP {}: Received ROUTED on otau interval", response.getAccessPointId());
            notificationtype = BackendNotificationType.RESPONSE_ACK;
            break;
        case TIMEOUT:
            notificationtype = BackendNotificationType.TIMEOUT;
            break;
        case ACK:
        case MULTI_CAST:
            notificationtype = BackendNotificationType.RESPONSE_ACK;
            break;
        default:
            notificationtype = BackendNotificationType.RESPONSE_NAK;
            break;
        }

        // Publish delivers the JSON to every handler registered at the address, not just one. The
        // third constructor argument is fixed at -1 for every response.
        eventBus.publish("backend.notification.hmip", new AccessPointNotificationDTO(response.getAccessPointId(),
                OTAU_INTERVAL_SEND_RESPONSE_CALLER_ID, -1, notificationtype).toJson());

    }

}
