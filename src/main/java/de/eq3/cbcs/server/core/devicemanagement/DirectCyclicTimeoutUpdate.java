package de.eq3.cbcs.server.core.devicemanagement;

import java.util.HashMap;

import org.vertx.java.core.Vertx;

/**
 * Reuses the persistence lookup to set the watchdog interval for one device without processing a
 * change.
 */
public class DirectCyclicTimeoutUpdate extends CyclicTimeoutUpdateCommand {

	public DirectCyclicTimeoutUpdate(Vertx vertx, final String deviceID) {
		super(vertx, deviceID, 0, new HashMap<String, Object>());
	}

	/*
	 * Don't do anything here. This class is only for direct update
	 * of the watchdog timer
	 */
	@Override
	public boolean executeCommand() {
		/* do nothing */
		return false;
	}

	public void calculateAndSetCyclicTimeoutInterval() {
		// The parameter map is always empty, so this always loads from persistence, with the same
		// single retry.
		sendConfigurationDataRequest(deviceID);
	}
}
