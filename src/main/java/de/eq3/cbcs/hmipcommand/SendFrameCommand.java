package de.eq3.cbcs.hmipcommand;

import de.eq3.cbcs.protocol.hmip.IHomeMaticIPFrame;
import de.eq3.cbcs.protocol.hmip.networkmanagement.ListenerMode;

/**
 * Sends a frame to a device. Where the device answers, the task is done once the coprocessor has
 * sent the frame and the device's application acknowledgement has come, in either order.
 */
public class SendFrameCommand implements ICommand {

    private final IHomeMaticIPFrame frame;
    private final boolean answerFrameExpected;
    private final ListenerMode sentMode;
    /**
     * Only ever set to true, never cleared. Together with applicationReceived it completes the
     * task in either arrival order.
     */
    private boolean coproSendSuccessful;
    private boolean applicationReceived;
    private boolean applicationResponseSuccessful;

    public SendFrameCommand(IHomeMaticIPFrame frame, boolean answerFrameExpected, ListenerMode sentMode) {
        this.frame = frame;
        this.answerFrameExpected = answerFrameExpected;
        this.sentMode = sentMode;
    }

    public IHomeMaticIPFrame getFrame() {
        return frame;
    }

    public boolean isAnwerFrameExpected() {
        return answerFrameExpected;
    }

    public ListenerMode getSentMode() {
        return sentMode;
    }

    public void setCoproSendSuccessfull() {
        coproSendSuccessful = true;
    }

    public boolean isCoproSendSuccessfull() {
        return coproSendSuccessful;
    }

    /**
     * Records the device's application acknowledgement.
     */
    public void setApplicationResponse(boolean successful) {
        // This is set even for a failed answer. isApplicationReceived tells "no answer yet" from
        // "answered with failure"; the success flag alone cannot.
        applicationReceived = true;
        applicationResponseSuccessful = successful;
    }

    public boolean isApplicationReceived() {
        return applicationReceived;
    }

    public boolean isApplicationResponseSuccessfull() {
        return applicationResponseSuccessful;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " [frameType=" + frame.getFrameType() + ", answerFrameExpected=" + answerFrameExpected + "]";
    }
}
