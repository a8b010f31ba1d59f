/*
 * Stand-in for the Eclipse SmartHome framework class of the same name (not served by any registry
 * here), written from its callers in this project: only the members they use.
 */
package org.eclipse.smarthome.core.thing;

/** The status of a thing and why it has it. */
public class ThingStatusInfo {

    private final ThingStatus status;
    private final ThingStatusDetail statusDetail;

    public ThingStatusInfo(ThingStatus status, ThingStatusDetail statusDetail) {
        this.status = status;
        this.statusDetail = statusDetail;
    }

    public ThingStatus getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return status + (statusDetail == ThingStatusDetail.NONE ? "" : " (" + statusDetail + ")");
    }
}
