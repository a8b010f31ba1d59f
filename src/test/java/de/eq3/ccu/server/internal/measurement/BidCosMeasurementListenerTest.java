/*
 * Hooks a BidCosMeasurementListener onto a dispatcher. The MeasurementService behind it logs data
 * source "power", mapped to channel MTR0000001:1 and key POWER, into an RRD file. A POWER event
 * must be stored; another key, and a POWER value that is not a number, must leave the file
 * unchanged.
 */
package de.eq3.ccu.server.internal.measurement;

import static de.eq3.ccu.TestFiles.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.eq3.ccu.bidcos.dispatcher.BidCosRpcDispatcher;
import de.eq3.lib.datalogging.rrd.RrdDatalogging;
import de.eq3.lib.measurement.MeasurementService;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.rrd4j.core.RrdDb;

public class BidCosMeasurementListenerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void eventsOfConfiguredDataSourcesEndInTheRrdFile() throws Exception {
        // The line maps data source name to address and value key.
        File config = write(folder, "diagrams.properties", "power=MTR0000001:1 POWER\n");
        File database = new File(folder.getRoot(), "measurements.rrd");
        BidCosRpcDispatcher dispatcher = new BidCosRpcDispatcher(null, "ISO-8859-1");
        RrdDatalogging datalogging = new RrdDatalogging(database.getPath());
        assertFalse(database.exists());
        MeasurementService measurementService = MeasurementService.getInstance();
        measurementService.init(datalogging, config.getPath(), null);
        assertTrue(database.exists());
        new BidCosMeasurementListener(measurementService, dispatcher);

        dispatcher.event("RF", "MTR0000001:1", "POWER", 42.5);
        long stored;
        try (RrdDb db = RrdDb.of(database.getPath())) {
            assertEquals(42.5, db.getDatasource("power").getLastValue(), 0.0);
            stored = db.getLastUpdateTime();
        }

        // The update time checked below has one-second resolution. Waiting over a second means any
        // further write would change it.
        Thread.sleep(1100);
        dispatcher.event("RF", "MTR0000001:1", "ENERGY_COUNTER", 7.0);
        dispatcher.event("RF", "MTR0000001:1", "POWER", "not a number");
        try (RrdDb db = RrdDb.of(database.getPath())) {
            assertEquals(stored, db.getLastUpdateTime());
            // ENERGY_COUNTER has no configured source, so it must not add one.
            assertEquals(1, db.getDsCount());
        }
    }
}
