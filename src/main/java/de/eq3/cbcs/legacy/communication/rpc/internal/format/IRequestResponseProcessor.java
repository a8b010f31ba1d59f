package de.eq3.cbcs.legacy.communication.rpc.internal.format;

import de.eq3.cbcs.legacy.communication.rpc.internal.rpc.AnnotationAwareRpcHandler;
import de.eq3.cbcs.legacy.communication.rpc.internal.rpc.RpcRequest;
import de.eq3.cbcs.legacy.communication.rpc.internal.rpc.RpcResponse;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A wire format of calls and replies, for both the serving and the calling side.
 */
public interface IRequestResponseProcessor {

    /**
     * Reads a call and resolves it against the handler's methods, converting its parameters to
     * their types; a call no method takes keeps the reason as its target.
     */
    RpcRequest parseRequest(AnnotationAwareRpcHandler handler, InputStream in, String encoding) throws IOException;

    /**
     * A response holding a fault is written as that fault, and its result is ignored.
     */
    void serializeResponse(RpcResponse response, OutputStream out, String encoding) throws IOException;

    /**
     * Only the method name and parameters are written; the request's target never goes on the
     * wire.
     */
    void serializeRequest(RpcRequest request, OutputStream out, String encoding) throws IOException;

    /**
     * Reads a reply and converts its value to the type; a fault is thrown as RpcException.
     */
    Object parseResponse(InputStream in, Class<?> type, String encoding) throws IOException;
}
