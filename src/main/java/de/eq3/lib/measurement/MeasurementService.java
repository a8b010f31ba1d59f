package de.eq3.lib.measurement;

import de.eq3.lib.datalogging.rrd.RrdDatalogging;
import de.eq3.lib.util.Eq3Logger;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Records the values of the data sources that the diagram config names, a properties file of
 * "data source name = channel address value key" (e.g. "power=MTR0000001:1 POWER").
 */
public class MeasurementService {
    private static Eq3Logger log = new Eq3Logger(MeasurementService.class);

    private static final MeasurementService instance = new MeasurementService();

    /** "address valueKey" to data source name */
    private final Map<String, String> dataSources = new LinkedHashMap<String, String>();
    private RrdDatalogging datalogging;
    private String diagramTemplatePath;

    public static MeasurementService getInstance() {
        return instance;
    }

    /**
     * Reads the diagram config; the template path is kept for the diagram pages.
     */
    public synchronized void init(RrdDatalogging datalogging, String diagramConfigPath, String diagramTemplatePath) throws IOException {
        this.datalogging = datalogging;
        this.diagramTemplatePath = diagramTemplatePath;
        // The map is cleared before the file is read. A second init replaces the old sources, and
        // a failed read leaves none.
        dataSources.clear();
        // Without a config no source exists, so every addMeasurement is ignored and datalogging is
        // never used.
        if (diagramConfigPath == null) {
            log.info("No diagram config, no measurement is recorded");
            return;
        }
        Properties config = new Properties();
        try (InputStream in = new FileInputStream(diagramConfigPath)) {
            config.load(in);
        }
        for (String name : config.stringPropertyNames()) {
            // The value becomes the key with whitespace runs collapsed, so "MTR0000001:1   POWER"
            // matches the lookup below. If two names give the same value, which name wins is not
            // defined.
            dataSources.put(config.getProperty(name).trim().replaceAll("\\s+", " "), name);
        }
        datalogging.initDataSources(dataSources.values());
    }

    /**
     * Stores the value if the address and key form a configured data source.
     */
    public synchronized void addMeasurement(String address, String valueKey, double value) throws IOException {
        // The key must be built exactly as in init: address, one space, value key. Before init the
        // map is empty, so nothing is stored.
        String name = dataSources.get(address + " " + valueKey);
        if (name != null) {
            // The time is stored in whole seconds, so 1500000000123 ms becomes 1500000000.
            datalogging.store(name, value, System.currentTimeMillis() / 1000);
        }
    }
}
