package de.eq3.cbcs.legacy.bidcos.rpc.objects;

import de.eq3.cbcs.legacy.communication.rpc.RpcStruct;

/**
 * The description of a paramset: parameter names to the structs that describe them.
 */
public class ParamsetDescription extends RpcStruct {

    private static final long serialVersionUID = 1L;

    public ParamsetDescription(RpcStruct parameterDescriptions) {
        // A shallow copy: the parameter description structs are shared with the argument.
        super(parameterDescriptions);
    }
}
