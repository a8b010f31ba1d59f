/*
 * Replacement for the access point's comm-adapter library (the maker's, not to be had here),
 * written from its callers in this project: only the members they use.
 */
package de.eq3.cbcs.lib.hmiptrxcommadapter;

/**
 * The access point's answer to the command sent under a transaction ID, with its data.
 */
public class HMIPTRXCommAdapterResponse {

    private final String accessPointId;
    private final int transactionId;
    private final HMIPTRXResponseType responseType;
    private final Object responseData;

    public HMIPTRXCommAdapterResponse(String accessPointId, int transactionId, HMIPTRXResponseType responseType, Object responseData) {
        this.accessPointId = accessPointId;
        this.transactionId = transactionId;
        this.responseType = responseType;
        this.responseData = responseData;
    }

    public String getAccessPointId() {
        return accessPointId;
    }

    public int getTransactionId() {
        return transactionId;
    }

    public HMIPTRXResponseType getResponsetype() {
        return responseType;
    }

    /**
     * ACK is success; ROUTED (sent, answer pending) and every failure are not.
     */
    public boolean isCommandSuccess() {
        return responseType == HMIPTRXResponseType.ACK;
    }

    public Object getErrorReason() {
        return isCommandSuccess() ? null : responseType;
    }

    public Object getResponsedata() {
        return responseData;
    }
}
