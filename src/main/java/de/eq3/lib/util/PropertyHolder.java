package de.eq3.lib.util;

import java.util.Properties;

/**
 * Process-wide properties, such as the address of the logic layer ("regaIp").
 */
public class PropertyHolder {

    /**
     * This is a single shared instance, so a property set anywhere is seen by every caller of
     * getInstance.
     */
    private static final PropertyHolder instance = new PropertyHolder();

    private final Properties properties = new Properties();

    public static PropertyHolder getInstance() {
        return instance;
    }

    /**
     * A null key or value throws, because Properties does not accept nulls.
     */
    public void setProperty(String key, String value) {
        properties.setProperty(key, value);
    }
}
