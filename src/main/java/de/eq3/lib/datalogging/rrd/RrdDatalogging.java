package de.eq3.lib.datalogging.rrd;

import de.eq3.lib.util.Eq3Logger;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.rrd4j.ConsolFun;
import org.rrd4j.DsType;
import org.rrd4j.core.DsDef;
import org.rrd4j.core.RrdDb;
import org.rrd4j.core.RrdDef;
import org.rrd4j.core.RrdToolkit;
import org.rrd4j.core.Sample;

/**
 * Samples of named data sources in one RRD file: a value every minute, kept for a day, and hourly
 * averages kept for a month. Each update writes the last value of every data source; a second
 * update within the same second only replaces the values in memory. Without a path nothing is
 * stored.
 */
public class RrdDatalogging {
    private static Eq3Logger log = new Eq3Logger(RrdDatalogging.class);

    /**
     * One row per 60 s step; a data source not updated for more than 600 s records unknown for
     * that time.
     */
    private static final long STEP_SECONDS = 60;
    private static final long HEARTBEAT_SECONDS = 600;

    private final String dbFile;
    private final Map<String, Double> lastValues = new LinkedHashMap<String, Double>();

    /**
     * Opens the RRD file to see that it can be read.
     */
    public RrdDatalogging(String dbFile) throws IOException {
        this.dbFile = dbFile;
        if (dbFile == null) {
            log.info("No measurement database configured, measurements are not stored");
        } else if (new File(dbFile).exists()) {
            // Opened and closed at once only to check that it can be read; a missing file is
            // created by initDataSources.
            RrdDb.of(dbFile).close();
        }
    }

    /**
     * Creates the RRD file if there is none, and adds the data sources it lacks.
     */
    public synchronized void initDataSources(Iterable<String> dataSourceNames) throws IOException {
        if (dbFile == null) {
            return;
        }
        for (String name : dataSourceNames) {
            // GAUGE with NaN minimum and maximum, so values are stored as given, with no range
            // limit.
            DsDef dataSource = new DsDef(name, DsType.GAUGE, HEARTBEAT_SECONDS, Double.NaN, Double.NaN);
            // The first name creates the file with only its own source; the following names find
            // the file and are added to it.
            if (!new File(dbFile).exists()) {
                RrdDef definition = new RrdDef(dbFile, STEP_SECONDS);
                definition.addDatasource(dataSource);
                // 1 step by 1440 rows is a day of minute values; 60 steps by 744 rows is 31 days
                // of hourly averages. With 0.5, a consolidated value is unknown when more than
                // half its steps are.
                definition.addArchive(ConsolFun.AVERAGE, 0.5, 1, 24 * 60);
                definition.addArchive(ConsolFun.AVERAGE, 0.5, 60, 24 * 31);
                RrdDb.of(definition).close();
            } else {
                boolean present;
                try (RrdDb db = RrdDb.of(dbFile)) {
                    present = db.containsDs(name);
                }
                if (!present) {
                    // Rewrites the file with the new source; false keeps no backup.
                    RrdToolkit.addDatasource(dbFile, dataSource, false);
                }
            }
        }
    }

    /**
     * Stores a sample of the data source at the given time (seconds since 1970).
     */
    public synchronized void store(String dataSourceName, double value, long time) throws IOException {
        if (dbFile == null) {
            return;
        }
        // Remembered before the time check, so a skipped value still goes out with the next later
        // update.
        lastValues.put(dataSourceName, value);
        try (RrdDb db = RrdDb.of(dbFile)) {
            // RRD accepts only times after the last update; an earlier or equal time only changes
            // the value in memory.
            if (time <= db.getLastUpdateTime()) {
                return;
            }
            Sample sample = db.createSample(time);
            // Every source known since construction is written, so one source's update repeats the
            // last values of the others.
            for (Map.Entry<String, Double> lastValue : lastValues.entrySet()) {
                sample.setValue(lastValue.getKey(), lastValue.getValue());
            }
            sample.update();
        }
    }
}
