package de.eq3.cbcs.legacy.communication.rpc;

import java.util.HashMap;
import java.util.Map;

/**
 * An RPC struct: member names to values.
 */
public class RpcStruct extends HashMap<String, Object> {

    private static final long serialVersionUID = 1L;

    public RpcStruct() {
    }

    public RpcStruct(Map<String, Object> members) {
        // A shallow copy of the members; null members throws NullPointerException.
        super(members);
    }
}
