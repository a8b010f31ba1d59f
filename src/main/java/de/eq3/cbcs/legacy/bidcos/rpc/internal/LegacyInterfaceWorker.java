package de.eq3.cbcs.legacy.bidcos.rpc.internal;

import de.eq3.cbcs.util.core.ServiceProperties;
import de.eq3.cbcs.vertx.contract.WaitForCondition;

import java.util.HashMap;

import org.vertx.java.platform.Verticle;

/**
 * Keeps the registered legacy clients: the interface initializer takes the registrations on
 * "legacy.interface.registration", holds the clients in the shared map "legacy.clients" and in
 * the list file of setting Legacy.InterfacesFile. A worker, since it calls the clients.
 */
@WaitForCondition("persistent.data.loaded")
public class LegacyInterfaceWorker extends Verticle {

    @Override
    public void start() {
        // The HashMap is created here and held only by the initializer. The encoding is UTF-8
        // unless Legacy.Encoding is set.
        vertx.eventBus().registerHandler(LegacyEventBusUtil.QUEUE_LEGACY_INTERFACE_INIT,
                new InterfaceInitializer(vertx.sharedData().<String, LegacyBackendClient>getMap("legacy.clients"), new HashMap<String, String[]>(),
                        ServiceProperties.get("Legacy.Encoding", "UTF-8"), ServiceProperties.get("Legacy.InterfacesFile"), vertx));
    }
}
