package de.eq3.cbcs.server.core.vertx.handler;

import de.eq3.cbcs.server.core.devicemanagement.ShareableAccessPointBlackListItem;
import de.eq3.cbcs.util.EQ3LoggerFactory;
import de.eq3.cbcs.util.IEQ3Logger;

import org.vertx.java.core.Handler;
import org.vertx.java.core.Vertx;
import org.vertx.java.core.shareddata.ConcurrentSharedMap;

/**
 * Removes an access point from the shared blacklist once the exchange window has passed without
 * the exchange finishing.
 */
public class AccessPointBlackListTimeoutHandler implements Handler<Long> {

    IEQ3Logger logger = EQ3LoggerFactory.getLogger(AccessPointBlackListTimeoutHandler.class);

    // listen to 10 minutes, the exchange process for networkkeys have to finish in this timeframe
    private static final long BLACKLIST_TIMEOUT = 1000 * 60 * 10;

    private final ConcurrentSharedMap<String, ShareableAccessPointBlackListItem> blackListAccessPoints;

    private final String accessPointId;
    private final Vertx vertx;

    public AccessPointBlackListTimeoutHandler(String accessPointId, Vertx vertx) {
        this.accessPointId = accessPointId;
        this.vertx = vertx;
        // The blacklist is a shared map on the same name used by the key exchange handler, so both
        // see and clear the same entries.
        this.blackListAccessPoints = vertx.sharedData().getMap("server.hmip.core.access.point.blacklist");
    }

    public void startTimeout() {
        if (this.blackListAccessPoints.containsKey(accessPointId)) {
            // an old time out
            ShareableAccessPointBlackListItem blackListItem = this.blackListAccessPoints.get(accessPointId);
            // A timer id of 0 is taken to mean no timer is pending, so only a real earlier timer
            // is cancelled; this keeps a restarted window from being cut short by the old timer.
            if (blackListItem.getTimerId() != 0) {
                vertx.cancelTimer(blackListItem.getTimerId());
            }
        }

        // send the time out with a timer
        long timerId = vertx.setTimer(BLACKLIST_TIMEOUT, this);

        // put the access point into the blacklist because of the access point exchange
        ShareableAccessPointBlackListItem blackListItem = new ShareableAccessPointBlackListItem(this.accessPointId, System.currentTimeMillis(),
                timerId, ShareableAccessPointBlackListItem.BlackListReason.AP_EXCHANGE);
        // The new entry replaces any old one, so the stored timer id always belongs to the latest
        // window.
        this.blackListAccessPoints.put(accessPointId, blackListItem);
    }

    @Override
    public void handle(Long timerID) {
        // The entry may already be gone when the key exchange handler has cleared it, or replaced
        // by a newer one, so removal only happens when it is still present with this timer.
        if (this.blackListAccessPoints.containsKey(accessPointId) && blackListAccessPoints.get(accessPointId).getTimerId() == timerID) {
            logger.debug("AP {}: blacklist timeout occured but the timer id {}, expected timer id {}", accessPointId, timerID,
                    blackListAccessPoints.get(accessPointId).getTimerId());

            // remove the access point from blacklist
            this.blackListAccessPoints.remove(accessPointId);
        }
    }
}
