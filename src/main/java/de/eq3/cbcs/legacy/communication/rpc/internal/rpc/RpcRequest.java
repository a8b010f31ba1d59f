package de.eq3.cbcs.legacy.communication.rpc.internal.rpc;

/**
 * One call: its method name and parameters. On the server side the target is what the method
 * name resolved to (an AnnotationAwareRpcHandler.RpcTarget, or the RpcException that resolving
 * raised); on the client side it is null.
 */
public class RpcRequest {

    private final Object target;
    private final String methodName;
    private final Object[] params;

    /**
     * A lone Object[] argument, an RpcRequest[] included, becomes the parameter array itself, so a
     * multicall's calls must be passed as new Object[] { calls }.
     */
    public RpcRequest(Object target, String methodName, Object... params) {
        this.target = target;
        this.methodName = methodName;
        this.params = params;
    }

    public Object getTarget() {
        return target;
    }

    public String getMethodName() {
        return methodName;
    }

    public Object[] getParams() {
        return params;
    }
}
