/*
 * Starts the server from a settings file. ServiceProperties.init must run first, because the base
 * class initialization and the legacy options read below depend on the loaded properties. Each
 * verticle is then staged by class name, and all of them are deployed together. The Vert.x
 * instance is returned for the caller to use.
 */
package de.eq3.cbcs.server.core;

import de.eq3.cbcs.util.EQ3LoggerFactory;
import de.eq3.cbcs.util.IEQ3Logger;
import de.eq3.cbcs.util.core.ServiceProperties;
import de.eq3.cbcs.vertx.management.VertxManager;

import org.vertx.java.core.Vertx;
import org.vertx.java.core.json.JsonObject;

/**
 * The access-point server: reads its settings file, then starts its verticles; those that wait
 * for the persistent data or the access point connection start once these are there.
 */
public class LocalServer extends AbstractServer {

    private static final IEQ3Logger logger = EQ3LoggerFactory.getLogger(LocalServer.class);

    public static void main(String[] args) throws Exception {
        // The settings file path is the first argument, so calling without arguments throws.
        new LocalServer().start(args[0]);
    }

    /**
     * @return the Vert.x instance the server runs on
     */
    public Vertx start(String configurationFile) throws Exception {
        ServiceProperties.init(configurationFile);
        initialize();
        VertxManager vertxManager = new VertxManager();
        vertxManager.stage("de.eq3.cbcs.server.core.vertx.PersistenceWorker", 1, VertxManager.THREADPOOL);
        vertxManager.stage("de.eq3.cbcs.server.core.vertx.AccessPointConnector", 1, 0);
        vertxManager.stage("de.eq3.cbcs.server.core.vertx.BackendCommandWorker", 1, 0);
        vertxManager.stage("de.eq3.cbcs.server.core.vertx.RFOutWorker", 1, 0);
        vertxManager.stage("de.eq3.cbcs.server.core.vertx.FrameDispatcher", 1, 0);
        vertxManager.stage("de.eq3.cbcs.server.core.vertx.KeyServerBridge", 1, 0);
        vertxManager.stage("de.eq3.cbcs.server.core.vertx.FirmwareLoader", 1, VertxManager.THREADPOOL);
        vertxManager.stage("de.eq3.cbcs.server.core.vertx.OTAUSubsystem", 1, 0);
        JsonObject legacyConfig = new JsonObject();
        // Only keys present in the settings are copied. The two legacy workers that get this
        // object therefore find no entry, not a default, for unset keys.
        for (String key : new String[] {"Legacy.Encoding", "Legacy.ReplacementURL"}) {
            if (ServiceProperties.has(key)) {
                legacyConfig.putString(key, ServiceProperties.get(key));
            }
        }
        if (ServiceProperties.has("Legacy.ResponseTimeout")) {
            legacyConfig.putNumber("Legacy.ResponseTimeout", ServiceProperties.getInt("Legacy.ResponseTimeout", 25));
        }
        if (ServiceProperties.has("multicallEnabled")) {
            legacyConfig.putBoolean("multicallEnabled", ServiceProperties.getBool("multicallEnabled"));
        }
        vertxManager.stage("de.eq3.cbcs.legacy.bidcos.rpc.internal.LegacyInterfaceWorker", 1, VertxManager.THREADPOOL);
        // The same legacyConfig object goes to this worker and the notification handler.
        vertxManager.stage("de.eq3.cbcs.legacy.bidcos.rpc.internal.LegacyAPIWorker", 1, VertxManager.THREADPOOL, legacyConfig);
        vertxManager.stage("de.eq3.cbcs.legacy.bidcos.rpc.internal.LegacyBackendNotificationHandler", 1, VertxManager.THREADPOOL, legacyConfig);
        vertxManager.stage("de.eq3.cbcs.legacy.bidcos.rpc.internal.LegacyServer", 1, 0);
        vertxManager.stage("de.eq3.cbcs.legacy.bidcos.rpc.internal.LegacyInitializion", 1, 0);
        // Deploys everything staged above in one call.
        vertxManager.performDeployments();
        logger.info("Access-point server started");
        return vertxManager.getVertxInstance();
    }
}
