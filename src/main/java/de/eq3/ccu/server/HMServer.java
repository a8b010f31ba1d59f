package de.eq3.ccu.server;

import de.eq3.cbcs.util.core.ServiceProperties;
import de.eq3.cbcs.vertx.management.VertxDeploymentException;
import de.eq3.cbcs.vertx.management.VertxManager;
import de.eq3.ccu.bidcos.dispatcher.BidCosRpcDispatcher;
import de.eq3.ccu.eshbridge.HmESHBridge;
import de.eq3.ccu.groupdevice.service.BidCosDeviceEventHandler;
import de.eq3.ccu.groupdevice.service.BidCosGroupDefinitionProvider;
import de.eq3.ccu.groupdevice.service.BidCosGroupMemberProvider;
import de.eq3.ccu.groupdevice.service.GroupDeviceDispatcher;
import de.eq3.ccu.groupdevice.service.GroupDeviceHandler;
import de.eq3.ccu.groupdevice.service.IBidCosGroupDefinitionProvider;
import de.eq3.ccu.server.internal.BasicAPIHttpVertxHandler;
import de.eq3.ccu.server.internal.Constants;
import de.eq3.ccu.server.internal.HMServerConfiguration;
import de.eq3.ccu.server.internal.HMServerRouteMatcher;
import de.eq3.ccu.server.internal.RpcMessageHandler;
import de.eq3.ccu.server.internal.measurement.BidCosMeasurementListener;
import de.eq3.ccu.virtualdevice.service.VirtualDeviceHolder;
import de.eq3.ccu.virtualdevice.service.internal.rega.VirtualDeviceHandlerRega;
import de.eq3.lib.datalogging.rrd.RrdDatalogging;
import de.eq3.lib.groupadministration.GroupAdministrationService;
import de.eq3.lib.groupadministration.GroupPersistanceProviderFileSystem;
import de.eq3.lib.measurement.MeasurementService;
import de.eq3.lib.util.Eq3Logger;
import de.eq3.lib.util.PropertyHolder;
import de.eq3.lib.util.dynamics.GenericFactory;
import de.eq3.lib.webui.WebUiConfiguration;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;

import org.vertx.java.core.Handler;
import org.vertx.java.core.Vertx;
import org.vertx.java.core.http.HttpServerRequest;

/**
 * @startuml classes.png
 * !include ../../../../UMLSupport.iuml
 * !startsub ContextVertxLogic
 * class HmESHBridge
 * class RrdDatalogging
 * class MeasurementService
 * class BidCosDeviceEventHandler
 * class VirtualDeviceHolder
 * class BidCosGroupDefinitionProvider
 * class GroupAdministrationService
 * class GroupPersistanceProviderFileSystem
 * class BidCosGroupMemberProvider
 * class VirtualDeviceHandlerRega
 * class GroupDeviceDispatcher
 * class GroupDeviceHandler
 * !endsub
 * 
 */
public class HMServer {

    // members

    private static HMServerConfiguration serverConfiguration;	// Configuration Object
    private Vertx vertx = null;
    private static Eq3Logger log = new Eq3Logger(HMServer.class);

    /**
     * Initializes ServiceProperties only when main has not already done so, so a configuration
     * file loaded in main is kept.
     */
    public HMServer() {
        if (!ServiceProperties.isInitialized()) {
            ServiceProperties.init();
        }
        // Runs the whole startup in the constructor, so serverConfiguration must be set beforehand
        // by main or setConfig.
        initialize();
    }

    /**
     * When the configuration file cannot be read, the IOException is only printed and startup
     * continues with a configuration built from that same path.
     */
    public static void main(String[] args) {
        /*
         * The first argument, if given, is the path of the configuration file.
         * Without arguments the default configuration is used.
         */
        if (args != null && args.length > 0) {
			// Try to load properties from configuration file
            try {
                ServiceProperties.init(args[0]);	
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Create instance of configuration from file
            serverConfiguration = (HMServerConfiguration) GenericFactory.createInstance(new Serializable[]{HMServerConfiguration.class,
                    args[0]});
        }else {
                ServiceProperties.init();
                // Create instance of HMServerConfiguration if configFile Variable is not set
                
                serverConfiguration = GenericFactory.createInstance(HMServerConfiguration.class);
        }
        // Publishes the Rega address process-wide; this must happen before initialize, which opens
        // the Rega connection.
        PropertyHolder.getInstance().setProperty("regaIp", serverConfiguration.getRegaIp());
        log.info("Creating instance of HMServer... ");
        new HMServer();
    }

    /**
     * Replaces the static configuration; a null path selects the default configuration, and either
     * way regaIp is republished.
     */
    public static void setConfig(String configFilePath) {
    	if(configFilePath != null){
        // Create instance of HMServerConfiguration if configFile Variable is set
         serverConfiguration = (HMServerConfiguration) GenericFactory.createInstance(new Serializable[]{HMServerConfiguration.class,
                 configFilePath});
    	}else{
           // Create instance of HMServerConfiguration if configFile Variable is not set
            serverConfiguration = GenericFactory.createInstance(HMServerConfiguration.class);
    	}
    	PropertyHolder.getInstance().setProperty("regaIp", serverConfiguration.getRegaIp());
    }

    /**
     * The order matters: the caches are filled before the group components use the dispatcher, the
     * HTTP server and event bus handlers are registered before the clients register, and the
     * started file is written last.
     */
    private void initialize() {
        VertxManager vertxManager = new VertxManager();

		// Stage the backend worker and the group request worker with one instance each as thread pool workers.
        vertxManager.stage("de.eq3.ccu.virtualdevice.service.internal.rega.BackendWorker", 1, VertxManager.THREADPOOL);
        // Each worker is staged with exactly one instance, so its requests are handled one at a
        // time.
        vertxManager.stage("de.eq3.ccu.server.internal.GroupRequestWorker", 1, VertxManager.THREADPOOL);

        // Taken before performDeployments so the handlers below share the managed Vert.x instance.
        vertx = vertxManager.getVertxInstance();

        try {
            vertxManager.performDeployments();

            log.info("Starting HMServer at " + serverConfiguration.getHmServerUrl());

            log.info("Read Configuration");

			// TODO: check if WebUiConfiguration can be initialized just once
			WebUiConfiguration.getInstance().setTemplatePath(serverConfiguration.getPageTemplatePath());

            log.info("Create Bidcos Dispatcher");

			// instantiates the BidCos dispatcher for RPC and XML-RPC calls, sets interface list and encoding
			BidCosRpcDispatcher dispatcher = new BidCosRpcDispatcher(serverConfiguration.getInterfacesListPath(), Constants.ISO_8859_1);

            log.info("InitBidCosCache");

			// initialize the Caches for device information, parameter information and paramset information
			dispatcher.initBidCosCache();

            log.info("Create groupDefinitionProvider");

			// read group definition file, that determines which addresses are able to form a group
            IBidCosGroupDefinitionProvider groupDefinitionProvider = new BidCosGroupDefinitionProvider(serverConfiguration.getGroupDefinitionFilePath());

            log.info("Create VirtualDeviceHolder");

			// a holder for virtual devices
			VirtualDeviceHolder virtualDeviceHolder = new VirtualDeviceHolder();

            log.info("Create VirtualDeviceHandlerRega");

			// opens the connection to Rega
			VirtualDeviceHandlerRega virtualDeviceHandlerRega = new VirtualDeviceHandlerRega(
					serverConfiguration, virtualDeviceHolder, vertx);

            log.info("Create GroupAdministrationService");

			// a Singleton-object for group administration
			GroupAdministrationService groupAdministrationService = GroupAdministrationService.getInstance();

            log.info("Create GroupDeviceDispatcher");

            GroupDeviceDispatcher groupDeviceDispatcher = new GroupDeviceDispatcher(dispatcher, groupAdministrationService);

			// Group dispatching follows virtual device events only after this listener is added.
			virtualDeviceHolder.addEventListener(groupDeviceDispatcher);

            log.info("Create GroupDeviceHandler");
            
            GroupDeviceHandler groupDeviceHandler = new GroupDeviceHandler(dispatcher, virtualDeviceHandlerRega, groupDeviceDispatcher, virtualDeviceHolder);

            log.info("Create BidCosGroupMemberProvider");

			BidCosGroupMemberProvider groupMemberProvider = new BidCosGroupMemberProvider(dispatcher);

			BidCosDeviceEventHandler eventListenerForBidCosDevices = new BidCosDeviceEventHandler(groupAdministrationService, virtualDeviceHolder, groupDeviceHandler);

			// Events start flowing to the handler here, before groupAdministrationService.init has
			// run.
			eventListenerForBidCosDevices.startListen(dispatcher);

			// TODO: fix misleading design (the bidcosDevice from eventListenerForBidCosDevices is actually added to groupDeviceHandler)
			groupDeviceHandler.addBidCosEventListener(eventListenerForBidCosDevices);

            log.info("Init groupAdministrationService");

			// The group service is initialized only after all its providers and the handler exist.
			groupAdministrationService.init(new GroupPersistanceProviderFileSystem(serverConfiguration.getGroupStorageFilePath()),
                    groupDeviceHandler, groupMemberProvider, groupDefinitionProvider);

            log.info("Init ESHLight Bridge");

			// all events of eshBridge subscribes as virtualDevice observer
            System.setProperty("smarthome.userdata", serverConfiguration.getESHLightSmarthomeUserdata());
            // The smarthome.userdata property is set first, because the bridge is obtained and
            // initialized after it.
            HmESHBridge eshBridge = HmESHBridge.getInstance();
            eshBridge.initialize(virtualDeviceHolder, virtualDeviceHandlerRega);

            log.info("Create RrdDatalogging");

			// if there is no RRD file at the location it is created by this initialisation
            RrdDatalogging measurementDataLogging = new RrdDatalogging(serverConfiguration.getMeasurementOptions().getFilePathDatabase());

            log.info("Create MeasurementService");

			// a Singleton-object for measurements
			MeasurementService measurementService = MeasurementService.getInstance();

            log.info("Init MeasurementService");

			// the constructor measurementListener only registers the event listener to dispatcher, nothing more
			measurementService.init(measurementDataLogging,
                    serverConfiguration.getMeasurementOptions().getFilePathDiagramConfig(),
                    serverConfiguration.getMeasurementOptions().getFilePathDiagramTemplate());

            // The instance is not kept; the constructor registers it with the dispatcher, which
            // holds it.
            new BidCosMeasurementListener(measurementService, dispatcher);

            log.info("Create HTTP Server");

			// route matching inherits from RouteMatcher, just sets the routes
			HMServerRouteMatcher rm = new HMServerRouteMatcher(vertx);

			/*
			* The BasicAPIHttpVertxHandler creates a JsonObject with the request body that comes from a HttpServerRequest
			* The JsonObject is then put as body to the message and sent on eventbus with 
			* the address of the RpcMessageHandler as recipient and a BasicAPIHttpResponseHandler for replies.
			* Notice that the BasicAPIHttpResponseHandler extracts the data from the message-body
			* and responses with this content to the HttpServerResponse
			*/

			// when a http request on path bidcos comes in, the BasicAPIHttpVertxHandler creates a corresponding message and sends it over the global eventbus with the address of the RpcMessageHandler as recipient
			rm.all("/bidcos", new BasicAPIHttpVertxHandler(vertx, Constants.QUEUE_EVENTBUS_BIDCOS));

			// equivalent to the above for groups, with the group queue as recipient
			rm.all("/groups", new BasicAPIHttpVertxHandler(vertx, Constants.QUEUE_EVENTBUS_GROUP));

			// catch all different from /bidcos and /groups send 404
			rm.allWithRegEx(".*", new Handler<HttpServerRequest>() {
				// Catch-all for requests not matched by /bidcos or /groups; it answers 404 and
				// closes the connection.
				public void handle(HttpServerRequest request) {
					log.debug("Unknown or invalid request: " + request.uri());
					request.response().setStatusCode(404);
					request.response().end("404 - page no exist");
					request.response().close();
				}
			});

            // Listens on the configured port; no completion handler is given, so a failed bind is
            // not reported here.
            vertx.createHttpServer().requestHandler(rm).listen(serverConfiguration.getHmServerPort());

            log.info("Create BidCos context and start handler");

			// create a EventBus-handler for calls to the eventbus with the address QUEUE_EVENTBUS_BIDCOS (= tell EventBus that it should call handle for messages with this address)
			new RpcMessageHandler(vertx, Constants.ISO_8859_1, dispatcher, Constants.QUEUE_EVENTBUS_BIDCOS);

            log.info("Create group context and start handler");

			// create a EventBus-handler for calls to the eventbus with the address QUEUE_EVENTBUS_GROUP
			new RpcMessageHandler(vertx, Constants.ISO_8859_1, virtualDeviceHandlerRega, Constants.QUEUE_EVENTBUS_GROUP);

			// (Re)Initialize all Devices to CCU from Handler-Persistance-File
			virtualDeviceHandlerRega.initFromHandlerFile();

			// Register HMServer at available HomeMatic-Interfaces
			dispatcher.registerClients("http://" + serverConfiguration.getHmServerUrl() + Constants.BIDCOS_CONTEXT);

            /*
             * After registering the Server instance to the Interfaces it takes some time until
             * the registration is completed, this Method is supposed to be invoked after the 'registerClients'.
             * This is needed for updating the cache for this interface which takes place
             * in 'listInterfacesCallbackHandler'. So every public method of 'BidCosRpcDispatcher' that refers on the interfaces cache
             * has to wait until the interfaces are all fully registered and the updating of the cache is completed.
             */
            waitForBidCosInterfaces();

            // Write Startup File so that when restarting hmserver this way a multiple instantiation can be avoided.
            File file = new File(serverConfiguration.getStartedFilePath());
            // Only returns false if the file already exists; deleteOnExit removes it on normal JVM
            // exit, so it marks a running instance.
            file.createNewFile();
            file.deleteOnExit();

            log.info("Starting HMServer done");
        } catch (IllegalArgumentException e) {
            // Any of these failures stops the remaining startup steps; it is printed and the
            // process exits, as it would serve half initialized.
            e.printStackTrace();
            System.exit(1);
        } catch (IOException e) {
            e.printStackTrace();
            System.exit(1);
        } catch (VertxDeploymentException e) {
            e.printStackTrace();
            System.exit(1);
        }
    }

    private void waitForBidCosInterfaces() {
        // ToDo: Maybe there is a better solution besides sleeping, for waiting for the interfaces.
        try {
            // Fixed one-second wait for interface registration; a slower registration is not
            // waited for.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
