package de.eq3.cbcs.legacy.communication.rpc.internal.rpc;

import de.eq3.cbcs.legacy.communication.rpc.RpcException;

/**
 * The outcome of a call: its result, or the fault that ended it.
 */
public class RpcResponse {

    private final Object result;
    private final RpcException fault;

    /**
     * A null fault means success. A null result may also come from a method that returns nothing.
     */
    public RpcResponse(Object result, RpcException fault) {
        this.result = result;
        this.fault = fault;
    }

    public Object getResult() {
        return result;
    }

    public RpcException getFault() {
        return fault;
    }
}
