/*
 * Stand-in for the Eclipse SmartHome framework class of the same name (not served by any registry
 * here), written from its callers in this project: only the members they use.
 */
package org.eclipse.smarthome.config.discovery.internal;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.smarthome.config.discovery.DiscoveryListener;
import org.eclipse.smarthome.config.discovery.DiscoveryResult;
import org.eclipse.smarthome.config.discovery.DiscoveryService;
import org.eclipse.smarthome.config.discovery.ScanListener;
import org.eclipse.smarthome.core.thing.ThingTypeUID;

/**
 * The discovery services: their results go to the registry's listeners, and a scan of a binding
 * runs every service of that binding and ends when all have ended.
 */
public class DiscoveryServiceRegistryImpl implements DiscoveryListener {

    private final List<DiscoveryService> services = new CopyOnWriteArrayList<DiscoveryService>();
    private final List<DiscoveryListener> listeners = new CopyOnWriteArrayList<DiscoveryListener>();

    public void addDiscoveryListener(DiscoveryListener listener) {
        listeners.add(listener);
    }

    public void addDiscoveryService(DiscoveryService service) {
        services.add(service);
        service.addDiscoveryListener(this);
    }

    @Override
    public void thingDiscovered(DiscoveryService source, DiscoveryResult result) {
        for (DiscoveryListener listener : listeners) {
            listener.thingDiscovered(source, result);
        }
    }

    public void startScan(String bindingId, final ScanListener listener) {
        List<DiscoveryService> scanned = new ArrayList<DiscoveryService>();
        for (DiscoveryService service : services) {
            for (ThingTypeUID thingType : service.getSupportedThingTypes()) {
                if (thingType.getBindingId().equals(bindingId)) {
                    scanned.add(service);
                    break;
                }
            }
        }
        if (scanned.isEmpty()) {
            listener.onFinished();
            return;
        }
        final AtomicInteger running = new AtomicInteger(scanned.size());
        ScanListener each = new ScanListener() {
            public void onFinished() {
                if (running.decrementAndGet() == 0) {
                    listener.onFinished();
                }
            }

            public void onErrorOccurred(Exception exception) {
                listener.onErrorOccurred(exception);
                onFinished();
            }
        };
        for (DiscoveryService service : scanned) {
            service.startScan(each);
        }
    }
}
