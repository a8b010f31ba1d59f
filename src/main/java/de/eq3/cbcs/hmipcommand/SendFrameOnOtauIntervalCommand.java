package de.eq3.cbcs.hmipcommand;

import de.eq3.cbcs.protocol.hmip.IHomeMaticIPFrame;
import de.eq3.cbcs.protocol.hmip.networkmanagement.ListenerMode;

/**
 * Sends a firmware update frame on the access point's update interval; the access point answers
 * it through the OTAU response listener.
 */
public class SendFrameOnOtauIntervalCommand extends SendFrameCommand {

    public SendFrameOnOtauIntervalCommand(IHomeMaticIPFrame frame, ListenerMode sentMode) {
        // An answer is always expected, since the access point replies through the OTAU response
        // listener.
        super(frame, true, sentMode);
    }
}
