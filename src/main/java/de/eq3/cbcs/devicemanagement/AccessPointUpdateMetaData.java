package de.eq3.cbcs.devicemanagement;

/**
 * Bookkeeping of an access point's own firmware update; nothing updates an access point yet.
 */
public class AccessPointUpdateMetaData {
}
