/*
 * Stand-in for the Eclipse SmartHome framework class of the same name (not served by any registry
 * here), written from its callers in this project: only the members they use.
 */
package org.eclipse.smarthome.storage;

import java.util.Map;

/** Named stores of texts that outlive the process. */
public interface StorageService {

    /** The store of that name: a map whose changes are kept at once. */
    Map<String, String> getStorage(String name);
}
