/*
 * Stand-in for the Eclipse SmartHome framework class of the same name (not served by any registry
 * here), written from its callers in this project: only the members they use.
 */
package org.eclipse.smarthome.config.discovery;

/** Told when a scan ends. */
public interface ScanListener {

    void onFinished();

    void onErrorOccurred(Exception exception);
}
