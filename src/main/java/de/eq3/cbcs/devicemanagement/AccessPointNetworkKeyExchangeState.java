package de.eq3.cbcs.devicemanagement;

/**
 * Whether an access point's network key is backed up for an exchange, or must be restored.
 */
public enum AccessPointNetworkKeyExchangeState {
    /**
     * BACKUP_NEEDED precedes BACKUP_DONE; RESTORE_NEEDED marks a key to bring back.
     */
    BACKUP_NEEDED, BACKUP_DONE, RESTORE_NEEDED
}
