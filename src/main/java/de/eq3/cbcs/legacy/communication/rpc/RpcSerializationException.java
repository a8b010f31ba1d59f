package de.eq3.cbcs.legacy.communication.rpc;

/**
 * A call or reply could not be encoded, parsed or converted to the expected type.
 */
public class RpcSerializationException extends RpcException {

    private static final long serialVersionUID = 1L;

    public RpcSerializationException(String message) {
        // For documents that parse but have the wrong structure or value types.
        super(message);
    }

    public RpcSerializationException(String message, Throwable cause) {
        super(message, cause);
    }
}
