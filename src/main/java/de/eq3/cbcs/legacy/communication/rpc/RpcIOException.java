package de.eq3.cbcs.legacy.communication.rpc;

/**
 * The remote end could not be reached: connection, HTTP status or timeout.
 */
public class RpcIOException extends RpcException {

    private static final long serialVersionUID = 1L;

    /**
     * Always carries the underlying cause; there is no message-only form.
     */
    public RpcIOException(String message, Throwable cause) {
        super(message, cause);
    }
}
