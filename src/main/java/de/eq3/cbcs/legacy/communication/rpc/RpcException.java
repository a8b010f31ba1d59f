package de.eq3.cbcs.legacy.communication.rpc;

/**
 * A remote procedure call failed; a fault answered by the remote end arrives as this type itself.
 */
public class RpcException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * Also thrown for remote faults, with the faultString in the message.
     */
    public RpcException(String message) {
        super(message);
    }

    public RpcException(String message, Throwable cause) {
        super(message, cause);
    }
}
