package de.eq3.cbcs.legacy.communication.rpc;

/**
 * The wire formats of remote procedure calls.
 */
public enum RpcType {
    /**
     * The only format. httpClient speaks XML-RPC whatever type is passed and uses the type only in
     * toString.
     */
    XmlRpc
}
