/*
 * Reads HMServer's settings from a Java properties file once, in the constructor, and serves each
 * setting from that in-memory Properties on every call. Most getters fall back to a constant
 * default when their key is absent. The interfaces list path and the three measurement paths have
 * no default and return null. The no-argument constructor leaves the properties empty, so every
 * getter gives its default or null.
 */
package de.eq3.ccu.server.internal;

import de.eq3.lib.util.Eq3Logger;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The settings of HMServer: a properties file with the keys of Constants; a key that is missing,
 * or a file that cannot be read, gives the default.
 */
public class HMServerConfiguration {
    private static Eq3Logger log = new Eq3Logger(HMServerConfiguration.class);

    private final Properties properties = new Properties();

    /**
     * A single inner instance that reads the outer properties on each call, so its values are
     * whatever the constructor loaded.
     */
    private final MeasurementOptions measurementOptions = new MeasurementOptions();

    /** Where measurements are stored and which of them are shown. */
    public class MeasurementOptions {
        public String getFilePathDatabase() {
            return properties.getProperty(Constants.PROP_DIAGRAM_DATABASE_PATH);
        }

        public String getFilePathDiagramConfig() {
            return properties.getProperty(Constants.PROP_DIAGRAM_CONFIG_PATH);
        }

        public String getFilePathDiagramTemplate() {
            return properties.getProperty(Constants.PROP_DIAGRAM_TEMPLATE_PATH);
        }
    }

    public HMServerConfiguration() {
    }

    public HMServerConfiguration(String configFilePath) {
        // try-with-resources closes the stream whether or not load succeeds. An unreadable file is
        // logged and the object stays usable, with the getters falling back to their defaults.
        try (InputStream in = new FileInputStream(configFilePath)) {
            properties.load(in);
        } catch (IOException e) {
            log.error("Cannot read configuration " + configFilePath + ", using defaults", e);
        }
    }

    public String getRegaIp() {
        return properties.getProperty(Constants.PROP_REGA_IP, Constants.LOCALHOST);
    }

    /**
     * host:port of this server as the interfaces and the logic layer reach it.
     */
    public String getHmServerUrl() {
        // Example: with no IP key and the port key set to "8183 ", this yields Constants.LOCALHOST
        // followed by ":8183".
        return properties.getProperty(Constants.PROP_HM_SERVER_IP, Constants.LOCALHOST) + ":" + getHmServerPort();
    }

    public int getHmServerPort() {
        // The value is trimmed before parsing, so trailing spaces in the file are accepted. A
        // non-numeric value throws NumberFormatException on every call, and that also affects
        // getHmServerUrl.
        return Integer.parseInt(properties.getProperty(Constants.PROP_HM_SERVER_PORT, String.valueOf(Constants.DEFAULT_SERVER_PORT)).trim());
    }

    public String getHandlerFilePath() {
        return properties.getProperty(Constants.PROP_HANDLER_FILE_PATH, Constants.DEFAULT_HANDLER_FILE_PATH);
    }

    public String getPageTemplatePath() {
        return properties.getProperty(Constants.PROP_PAGE_TEMPLATE_PATH, Constants.DEFAULT_PAGE_TEMPLATE_PATH);
    }

    public String getInterfacesListPath() {
        // No default here: the result is null when the key is missing.
        return properties.getProperty(Constants.PROP_INTERFACES_LIST_PATH);
    }

    public String getGroupDefinitionFilePath() {
        return properties.getProperty(Constants.PROP_GROUP_DEFINITION_FILE_PATH, Constants.DEFAULT_GROUP_DEFINITION_FILE_PATH);
    }

    public String getGroupStorageFilePath() {
        return properties.getProperty(Constants.PROP_GROUP_STORAGE_FILE_PATH, Constants.DEFAULT_GROUP_STORAGE_FILE_PATH);
    }

    public String getESHLightSmarthomeUserdata() {
        return properties.getProperty(Constants.PROP_ESHLIGHT_SMARTHOME_USERDATA, Constants.DEFAULT_ESHLIGHT_SMARTHOME_USERDATA);
    }

    public MeasurementOptions getMeasurementOptions() {
        return measurementOptions;
    }

    public String getStartedFilePath() {
        return properties.getProperty(Constants.PROP_STARTED_FILE_PATH, Constants.DEFAULT_STARTED_FILE_PATH);
    }
}
