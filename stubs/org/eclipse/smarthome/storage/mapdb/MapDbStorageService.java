/*
 * Stand-in for the Eclipse SmartHome framework class of the same name (not served by any registry
 * here), written from its callers in this project: only the members they use.
 */
package org.eclipse.smarthome.storage.mapdb;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.AbstractMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.eclipse.smarthome.storage.StorageService;

/**
 * Keeps each store as a properties file in the folder "storage" under the folder of system
 * property smarthome.userdata (default "userdata").
 */
public class MapDbStorageService implements StorageService {

    private File folder;

    public void activate() {
        folder = new File(System.getProperty("smarthome.userdata", "userdata"), "storage");
        folder.mkdirs();
    }

    @Override
    public Map<String, String> getStorage(String name) {
        // This stub keeps one properties file per store, unlike the framework service, which keeps
        // every store in one MapDB database.
        final File file = new File(folder, name + ".properties");
        final Map<String, String> entries = new LinkedHashMap<String, String>();
        if (file.exists()) {
            Properties stored = new Properties();
            try (InputStream in = new FileInputStream(file)) {
                stored.load(in);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            for (String key : stored.stringPropertyNames()) {
                entries.put(key, stored.getProperty(key));
            }
        }
        return new AbstractMap<String, String>() {
            @Override
            public Set<Map.Entry<String, String>> entrySet() {
                return entries.entrySet();
            }

            @Override
            public synchronized String put(String key, String value) {
                String old = entries.put(key, value);
                store();
                return old;
            }

            @Override
            public synchronized String remove(Object key) {
                String old = entries.remove(key);
                store();
                return old;
            }

            private void store() {
                Properties stored = new Properties();
                stored.putAll(entries);
                try (OutputStream out = new FileOutputStream(file)) {
                    stored.store(out, name);
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
        };
    }
}
