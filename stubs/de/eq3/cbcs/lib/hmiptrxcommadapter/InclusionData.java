/*
 * Replacement for the access point's comm-adapter library (the maker's, not to be had here),
 * written from its callers in this project: only the members they use.
 */
package de.eq3.cbcs.lib.hmiptrxcommadapter;

/**
 * What the access point gives for the inclusion of a device: its network key and one-time key,
 * encrypted, with their MICs and its nonce.
 */
public class InclusionData {

    private final byte[] apEncMic;
    private final byte[] apEncNwk;
    private final byte[] otkEncMic;
    private final byte[] otkAP;
    private final byte[] nonceAP;

    public InclusionData(byte[] apEncMic, byte[] apEncNwk, byte[] otkEncMic, byte[] otkAP, byte[] nonceAP) {
        this.apEncMic = apEncMic;
        this.apEncNwk = apEncNwk;
        this.otkEncMic = otkEncMic;
        this.otkAP = otkAP;
        this.nonceAP = nonceAP;
    }

    public byte[] getApEncMic() {
        return apEncMic;
    }

    public byte[] getApEncNwk() {
        return apEncNwk;
    }

    public byte[] getOtkEncMic() {
        return otkEncMic;
    }

    public byte[] getOtkAP() {
        return otkAP;
    }

    public byte[] getNonceAP() {
        return nonceAP;
    }
}
