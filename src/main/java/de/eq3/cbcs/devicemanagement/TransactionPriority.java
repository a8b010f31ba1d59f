package de.eq3.cbcs.devicemanagement;

/**
 * When a transaction is to run.
 */
public enum TransactionPriority {
    /**
     * TransactionManager runs transactions in queue order whatever their priority.
     */
    AS_SOON_AS_POSSIBLE
}
