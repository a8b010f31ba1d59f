package de.eq3.cbcs.legacy.communication.rpc.internal.rpc;

/**
 * Converts between Java values and RPC values. RPC values are String, Integer, Boolean, Double,
 * Object[] and RpcStruct; beans travel as structs of their fields.
 */
public interface IFieldAccess {

    /**
     * Java value to RPC value: numbers, booleans and strings stay, arrays and collections become
     * Object[], maps and beans RpcStruct.
     */
    Object toRpcValue(Object value);

    /**
     * RPC value to the given Java type; throws RpcSerializationException when it does not fit.
     */
    Object fromRpcValue(Object value, Class<?> type);
}
