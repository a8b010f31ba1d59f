/*
 * Stand-in for the Eclipse SmartHome framework class of the same name (not served by any registry
 * here), written from its callers in this project: only the members they use.
 */
package org.eclipse.smarthome.config.discovery;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.smarthome.core.thing.ThingTypeUID;

/**
 * Base of the discovery services. A scan runs startScan() on its own thread and ends once it has
 * returned and the scan timeout has passed. Results are kept, so a listener added later still
 * gets them.
 */
public abstract class AbstractDiscoveryService implements DiscoveryService {

    private final Set<ThingTypeUID> supportedThingTypes;
    private final int timeout;
    private final List<DiscoveryListener> listeners = new CopyOnWriteArrayList<DiscoveryListener>();
    private final List<DiscoveryResult> results = new ArrayList<DiscoveryResult>();

    public AbstractDiscoveryService(Set<ThingTypeUID> supportedThingTypes, int timeout) {
        this.supportedThingTypes = supportedThingTypes;
        this.timeout = timeout;
    }

    @Override
    public Set<ThingTypeUID> getSupportedThingTypes() {
        return supportedThingTypes;
    }

    public int getScanTimeout() {
        return timeout;
    }

    protected abstract void startScan();

    @Override
    public void startScan(final ScanListener listener) {
        Thread scan = new Thread(new Runnable() {
            public void run() {
                // A timeout of 0 ends the scan as soon as startScan() returns; the framework then
                // schedules no stop and leaves the scan running.
                long end = System.currentTimeMillis() + timeout * 1000L;
                try {
                    startScan();
                    Thread.sleep(Math.max(0, end - System.currentTimeMillis()));
                } catch (Exception e) {
                    listener.onErrorOccurred(e);
                    return;
                }
                listener.onFinished();
            }
        }, getClass().getSimpleName() + "-scan");
        scan.setDaemon(true);
        scan.start();
    }

    @Override
    public void addDiscoveryListener(DiscoveryListener listener) {
        listeners.add(listener);
        List<DiscoveryResult> known;
        synchronized (results) {
            known = new ArrayList<DiscoveryResult>(results);
        }
        for (DiscoveryResult result : known) {
            listener.thingDiscovered(this, result);
        }
    }

    protected void thingDiscovered(DiscoveryResult result) {
        synchronized (results) {
            results.add(result);
        }
        for (DiscoveryListener listener : listeners) {
            listener.thingDiscovered(this, result);
        }
    }
}
