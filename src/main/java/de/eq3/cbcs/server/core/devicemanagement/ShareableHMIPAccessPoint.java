package de.eq3.cbcs.server.core.devicemanagement;

import de.eq3.cbcs.devicemanagement.HMIPAccessPoint;

import org.vertx.java.core.shareddata.Shareable;

/**
 * An access point as the shared map devicemanagement.hmip.accesspoints holds it.
 */
public class ShareableHMIPAccessPoint extends HMIPAccessPoint implements Shareable {

    /**
     * Adds only Shareable, which vert.x shared maps require of values like this.
     */
    public ShareableHMIPAccessPoint(String id) {
        super(id);
    }
}
