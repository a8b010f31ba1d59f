package de.eq3.cbcs.server.core.vertx.keyserver;

import org.vertx.java.core.shareddata.Shareable;

/**
 * The nonce and MIC an access point gave on its connection, for an exchange onto it.
 */
public class AccessPointExchangeMetaData implements Shareable {

    /**
     * Shareable lets instances go into Vert.x shared data. The arrays are held and returned as
     * given.
     */
    private final byte[] nonce;
    private final byte[] mic;

    public AccessPointExchangeMetaData(byte[] nonce, byte[] mic) {
        this.nonce = nonce;
        this.mic = mic;
    }

    public byte[] getNonce() {
        return nonce;
    }

    public byte[] getMic() {
        return mic;
    }
}
