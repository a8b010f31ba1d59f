/*
 * Maintains the set of legacy backend interfaces from event-bus commands and keeps it in a
 * properties file. A message's legacy.command selects add.interface, remove.interface or
 * load.interfaces; any other command is ignored. The backendClients and deviceAddresses maps are
 * passed in and changed in place, so the caller sees every change. Each add or remove rewrites the
 * file from the full map. Load rebuilds clients from the file, synchronizes their devices and
 * drops those whose backend is unreachable.
 */
package de.eq3.cbcs.legacy.bidcos.rpc.internal;

import de.eq3.cbcs.legacy.communication.rpc.RpcIOException;
import de.eq3.cbcs.legacy.communication.rpc.RpcSerializationException;
import de.eq3.cbcs.server.core.backend.AccessPointNotFoundException;
import de.eq3.cbcs.util.EQ3LoggerFactory;
import de.eq3.cbcs.util.IEQ3Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.Properties;

import org.vertx.java.core.Handler;
import org.vertx.java.core.Vertx;
import org.vertx.java.core.eventbus.Message;
import org.vertx.java.core.json.JsonObject;

public class InterfaceInitializer implements Handler<Message<JsonObject>> {
    private static IEQ3Logger logger = EQ3LoggerFactory
	    .getLogger(InterfaceInitializer.class);

    private final String encoding;
    private final Map<String, LegacyBackendClient> backendClients;
    private final Map<String, String[]> deviceAddresses;
    private final String handlerListFile;
    private Vertx vertx;

    public InterfaceInitializer(
	    Map<String, LegacyBackendClient> backendClients,
	    Map<String, String[]> deviceAddresses, String encoding,
	    String handlerListFile, Vertx vertx) {
	this.backendClients = backendClients;
	this.deviceAddresses = deviceAddresses;

	this.encoding = encoding;
	this.handlerListFile = handlerListFile;
	this.vertx = vertx;
    }

    @Override
    public void handle(Message<JsonObject> message) {

	String command = message.body().getString("legacy.command");
	// A missing interface ID or URL defaults to an empty string.
	String interfaceId = message.body().getString("legacy.interface.id", "");
	String httpUrl = message.body().getString("legacy.interface.url", "");

	if (command.equals("add.interface")) {

	    // The client is registered only after device synchronization succeeds. If synchronization
	    // throws, both the map and the file stay unchanged.
	    LegacyBackendClient backendClient = new LegacyBackendClient(encoding, interfaceId, httpUrl);

	    try {
		logger.info("Added InterfaceId: " + interfaceId);
		DeviceUtil.synchronizedBackendDevices(backendClient, interfaceId, deviceAddresses, vertx);
		backendClients.put(interfaceId, backendClient);

		saveClients();

	    } catch (RpcSerializationException ex) {
		ex.printStackTrace();
		logger.error("Serialization Exception: Could not add interface: " + interfaceId, ex);
	    } catch (RpcIOException ex) {
		ex.printStackTrace();
		logger.error("IO Exception: Could not add interface: " + interfaceId, ex);
	    } catch (AccessPointNotFoundException e) {
		logger.error("Could not add interface: " + interfaceId + " no access point known", e);
	    }

	} else if (command.equals("remove.interface")) {
	    // The file is rewritten even when the ID was not in the map.
	    backendClients.remove(interfaceId);
	    saveClients();
	} else if (command.equals("load.interfaces")) {
	    loadClients();
	}
    }

    /**
     * Rewrites the file with one interfaceID=URL property per current client, replacing its
     * earlier content. A file that cannot be created ends the call with only a logged error.
     */
    public void saveClients() {
	File saveFile = new File(handlerListFile);

	if (!saveFile.exists()) {
	    try {
		if (!saveFile.createNewFile()) {
		    logger.error("The config file for interfaces "
			    + handlerListFile + " could not be created");
		    return;
		}
	    } catch (IOException e) {
		logger.error("The config file for interfaces " + handlerListFile
			+ " could not be created", e);
		return;
	    }
	}

	Properties props = new Properties();

	for (LegacyBackendClient client : backendClients.values()) {
	    props.setProperty(client.getInterfaceID(), client.getHttpURL());
	}

	try (FileOutputStream configFileStream = new FileOutputStream(saveFile)) {
	    props.store(configFileStream, "This is the handler list for legacy backend");
	} catch (IOException e) {
	    logger.error("The config file for interfaces " + handlerListFile
		    + " could not be created", e);
	}
    }

    /**
     * Does nothing when the file is absent.
     */
    private void loadClients() {
	File configFile = new File(handlerListFile);

	if (configFile.exists()) {
	    Properties props = new Properties();

	    try (FileInputStream is = new FileInputStream(configFile)) {
		// If reading fails, the error is logged and the loop below works on whatever properties
		// were read, possibly none.
		props.load(is);
	    } catch (IOException e) {
		logger.error("The config file for interfaces " + handlerListFile
			+ " could not be loaded", e);
	    }

	    boolean saveClients = false;

	    /* check devices */
	    for (Object interfaceID : props.keySet()) {
		Object httpURL = props.get(interfaceID);
		LegacyBackendClient backendClient = new LegacyBackendClient(
			encoding, interfaceID.toString(), httpURL.toString());

		// Each client enters the map before synchronization. Serialization or access-point
		// failures leave it registered; only an RpcIOException removes it again.
		backendClients.put(interfaceID.toString(), backendClient);

		try {
		    DeviceUtil.synchronizedBackendDevices(backendClient,
			    interfaceID.toString(), deviceAddresses, vertx);
		} catch (RpcSerializationException ex) {
		    logger.warn("Serialization Exception: Could not reinitialize interface: "
			    + interfaceID.toString(), ex);
		} catch (RpcIOException ex) { // Remove interface from list if it
					      // is unreachable
		    logger.info("IO Exception: Could not reinitialize interface: "
			    + interfaceID.toString()
			    + ". Remove interface from list.", ex);
		    backendClients.remove(interfaceID.toString());

		    saveClients = true;
		} catch (AccessPointNotFoundException e) {
		    logger.warn("Could not reinitialize interface: "
			    + interfaceID.toString()
			    + " no access point known", e);
		}
	    }

	    // The file is rewritten once after the loop, and only when at least one interface was
	    // removed.
	    if (saveClients) {
		saveClients();
	    }
	}
    }
}
