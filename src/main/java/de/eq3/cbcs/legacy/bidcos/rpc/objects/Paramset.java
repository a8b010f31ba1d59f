package de.eq3.cbcs.legacy.bidcos.rpc.objects;

import de.eq3.cbcs.legacy.communication.rpc.RpcStruct;

/**
 * The values of a paramset: parameter names to values.
 */
public class Paramset extends RpcStruct {

    private static final long serialVersionUID = 1L;

    public Paramset(RpcStruct values) {
        // A shallow copy: later puts into values do not show here.
        super(values);
    }
}
