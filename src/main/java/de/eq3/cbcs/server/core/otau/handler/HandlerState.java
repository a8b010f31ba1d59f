package de.eq3.cbcs.server.core.otau.handler;

/**
 * The steps of a firmware update: the step to take (INIT, SEND, CONTINUE, END) and the step under
 * way (INITIALISING, SENDING, SENDING_QUEUED, CONTINUING, ENDING), DONE, and UNKNOWN when the
 * handler lost track of the device.
 */
public enum HandlerState {
    /**
     * performNextStep treats a step and its under-way state alike, for example END and ENDING.
     */
    INIT, INITIALISING, SEND, SENDING, SENDING_QUEUED, CONTINUE, CONTINUING, END, ENDING, DONE, UNKNOWN
}
