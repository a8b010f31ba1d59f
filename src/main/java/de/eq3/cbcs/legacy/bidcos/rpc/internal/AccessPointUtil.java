/*
 * Static helpers that serve legacy RPC calls from the HmIP access point held in Vert.x shared
 * data. Every public method first resolves an access point through getFirstAccessPoint, which
 * throws AccessPointNotFoundException when none is registered, and then reads or changes that
 * access point. The two setInclusionMode overloads switch inclusion between all devices, a
 * whitelist and off. When switching on, they arm a Vert.x timer whose InclusionTimeoutHandler ends
 * inclusion. The timer ID and deadline are stored on the access point, so a later call can cancel
 * the timer and getInclusionMode can report the seconds left.
 */
package de.eq3.cbcs.legacy.bidcos.rpc.internal;

import de.eq3.cbcs.devicemanagement.IAccessPoint;
import de.eq3.cbcs.devicemanagement.InclusionMetadata;
import de.eq3.cbcs.devicemanagement.InclusionMode;
import de.eq3.cbcs.legacy.bidcos.rpc.objects.InterfaceInfo;
import de.eq3.cbcs.legacy.communication.rpc.RpcStruct;
import de.eq3.cbcs.protocol.hmip.networkmanagement.InclusionKeyMode;
import de.eq3.cbcs.server.core.backend.AccessPointNotFoundException;
import de.eq3.cbcs.server.core.devicemanagement.ShareableHMIPAccessPoint;
import de.eq3.cbcs.server.core.vertx.handler.InclusionTimeoutHandler;
import de.eq3.cbcs.util.EQ3LoggerFactory;
import de.eq3.cbcs.util.IEQ3Logger;
import de.eq3.cbcs.util.core.ByteArrayUtils;
import de.eq3.cbcs.util.core.ServiceProperties;
import de.eq3.cbcs.vertx.eventbus.dto.notification.BackendNotificationType;
import de.eq3.cbcs.vertx.eventbus.dto.notification.DeviceChannelValuesNotificationDTO;

import java.util.HashMap;

import org.vertx.java.core.Vertx;
import org.vertx.java.core.shareddata.ConcurrentSharedMap;

public class AccessPointUtil {

    private static IEQ3Logger logger = EQ3LoggerFactory
	    .getLogger(AccessPointUtil.class);

    /**
     * Returns the entry whose key comes first in the shared map's key set, so with several access
     * points the map's iteration order decides which one is used.
     */
    public static IAccessPoint getFirstAccessPoint(Vertx vertx)
	    throws AccessPointNotFoundException {

	ConcurrentSharedMap<String, ShareableHMIPAccessPoint> accessPointMap = vertx
		.sharedData().getMap("devicemanagement.hmip.accesspoints");

	if (accessPointMap.size() < 1) {
	    throw new AccessPointNotFoundException();
	}

	// The map is shared and concurrent, so the null check also covers an entry that disappeared
	// between reading the key set and this lookup.
	ShareableHMIPAccessPoint accessPoint = accessPointMap.get(accessPointMap
		.keySet().toArray()[0]);

	if (accessPoint == null) {
	    throw new AccessPointNotFoundException();
	}

	return accessPoint;

    }

    /**
     * A non-empty address puts the access point in list mode and adds that single address exactly
     * as given. A null or empty address opens inclusion to all devices. Switching off cancels a
     * running timer and sets MODE_OFF.
     */
    public static void setInclusionMode(boolean on, Integer time,
	    String address, Vertx vertx) throws AccessPointNotFoundException {
	IAccessPoint accessPoint = getFirstAccessPoint(vertx);

	if (on) {

	    if (address != null && !address.isEmpty()) {
		accessPoint.setInclusionMode(InclusionMode.MODE_LIST);
		accessPoint.addToInclusionWhiteList(address);

	    } else {
		accessPoint.setInclusionMode(InclusionMode.MODE_ALL);
	    }

	    // The mode was just set to LIST or ALL, so only a nonzero stored timer ID decides whether
	    // the previous timer is cancelled before a new one replaces it.
	    if (accessPoint.getInclusionMode() != InclusionMode.MODE_OFF
		    && accessPoint.getInclusionTimerID() != 0) {
		vertx.cancelTimer(accessPoint.getInclusionTimerID());
	    }

	    // The deadline and the timer delay come from the same seconds value. For example, time 60
	    // gives a 60000 ms timer and a timestamp 60000 ms from now.
	    long timeoutTimestamp = System.currentTimeMillis() + time * 1000;
	    long timerID = vertx.setTimer(time * 1000,
		    new InclusionTimeoutHandler(accessPoint, vertx));

	    accessPoint.setInclusionTimeoutTimestamp(timeoutTimestamp);
	    accessPoint.setInclusionTimerID(timerID);

	} else {

	    if (accessPoint.getInclusionMode() != InclusionMode.MODE_OFF
		    && accessPoint.getInclusionTimerID() != 0) {
		vertx.cancelTimer(accessPoint.getInclusionTimerID());
	    }

	    accessPoint.setInclusionMode(InclusionMode.MODE_OFF);
	}
    }

    /**
     * Each RpcStruct may carry ADDRESS, KEY_MODE and KEY. A null or empty array opens inclusion to
     * all devices.
     */
    public static void setInclusionMode(Boolean on, int time,
	    RpcStruct[] whitelistValues, Vertx vertx)
	    throws AccessPointNotFoundException {

	IAccessPoint accessPoint = getFirstAccessPoint(vertx);

	if (on) {

	    // Unlike the address overload, the old timer is cancelled before the mode changes, so this
	    // check still sees the previous mode.
	    if (accessPoint.getInclusionMode() != InclusionMode.MODE_OFF
		    && accessPoint.getInclusionTimerID() != 0) {
		vertx.cancelTimer(accessPoint.getInclusionTimerID());
	    }

	    if (whitelistValues == null || whitelistValues.length == 0) {
		accessPoint.setInclusionMode(InclusionMode.MODE_ALL);
	    } else {

		accessPoint.setInclusionMode(InclusionMode.MODE_LIST);

		for (int i = 0; i < whitelistValues.length; i++) {

		    RpcStruct singleWhiteListValue = whitelistValues[i];
		    String address = (String) singleWhiteListValue
			    .get("ADDRESS");
		    if (address != null) {
			// In this overload, addresses reach the whitelist upper-cased.
			address = address.toUpperCase();
		    }

		    String keyMode = (String) singleWhiteListValue
			    .get("KEY_MODE");
		    String key = (String) singleWhiteListValue.get("KEY");

		    // An entry with an address but no usable key is whitelisted by address alone, without
		    // key metadata. That covers KEY_MODE missing, empty or MASTER, and KEY missing or
		    // empty.
		    if (address != null
			    && (keyMode == null || keyMode.equals("MASTER")
				    || keyMode.isEmpty() || key == null || key
				    .isEmpty())) {
			accessPoint.addToInclusionWhiteList(address.toString());

		    } else {
			if (address != null) {

			    // Only LOCAL and DEFAULT with a key decoding to exactly 16 bytes are accepted. For
			    // example, LOCAL with a 15-byte key reaches the debug log and that entry is
			    // skipped, while the remaining entries are still processed.
			    byte[] keyBytes = ByteArrayUtils.getBytes(key);

			    if (keyMode.equals("LOCAL") && keyBytes.length == 16) {
				InclusionMetadata inclusionData = new InclusionMetadata(
					address, InclusionKeyMode.VIA_DEVICE_LOCAL_KEY,
					keyBytes);

				// The key is written to the log only when the Legacy.LogLocalKey property is true;
				// it defaults to false.
				if (ServiceProperties.getBool(
					"Legacy.LogLocalKey", Boolean.FALSE)) {
				    logger.info("Set LocalKey Inclusion:  SGTIN: "
					    + inclusionData.getDeviceID()
					    + "; key (KeyString): "
					    + ByteArrayUtils
						    .convertBytesToKeysString(inclusionData
							    .getInclusionKey())
					    + "; Key (HEX): "
					    + ByteArrayUtils
						    .getHexString(inclusionData
							    .getInclusionKey()));
				}

				accessPoint
					.addToInclusionWhiteList(inclusionData);

			    } else if (keyMode.equals("DEFAULT")
				    && keyBytes.length == 16) {
				InclusionMetadata inclusionData = new InclusionMetadata(
					address, InclusionKeyMode.VIA_DEFAULT_KEY,
					keyBytes);
				accessPoint
					.addToInclusionWhiteList(inclusionData);

			    } else {
				logger.debug("The whitelist data is invalid for device: "
					+ address
					+ ". Either the inclusion mode ("
					+ keyMode
					+ ") or the key has a invalid size");
			    }
			} else {
			    logger.debug("The whitelist data is invalid, the address is empty.");
			}
		    }
		}
	    }

	    long timeoutTimestamp = System.currentTimeMillis() + time * 1000;
	    long timerID = vertx.setTimer(time * 1000,
		    new InclusionTimeoutHandler(accessPoint, vertx));

	    accessPoint.setInclusionTimeoutTimestamp(timeoutTimestamp);
	    accessPoint.setInclusionTimerID(timerID);

	} else {

	    if (accessPoint.getInclusionMode() != InclusionMode.MODE_OFF
		    && accessPoint.getInclusionTimerID() != 0) {
		vertx.cancelTimer(accessPoint.getInclusionTimerID());
	    }

	    accessPoint.setInclusionMode(InclusionMode.MODE_OFF);
	}
    }

    /**
     * Returns the whole seconds left until inclusion ends, truncated: a deadline 59900 ms ahead
     * yields 59. An expired deadline or MODE_OFF yields 0.
     */
    public static int getInclusionMode(Vertx vertx)
	    throws AccessPointNotFoundException {
	IAccessPoint accessPoint = getFirstAccessPoint(vertx);

	long inclusionTimestamp = accessPoint.getInclusionTimeoutTimestamp();
	long now = System.currentTimeMillis();

	if (inclusionTimestamp > now
		&& accessPoint.getInclusionMode() != InclusionMode.MODE_OFF) {
	    return (int) ((inclusionTimestamp - now) / 1000);
	}

	return 0;
    }

    /**
     * Builds a one-element array describing the access point as the default HMIP_CCU2 interface.
     */
    public static InterfaceInfo[] getInterfaceInfo(Vertx vertx)
	    throws AccessPointNotFoundException {
	InterfaceInfo[] interfaces = new InterfaceInfo[1];
	IAccessPoint accessPoint = getFirstAccessPoint(vertx);
	InterfaceInfo interfaceInfo = new InterfaceInfo();
	interfaceInfo.setAddress(accessPoint.getID());
	interfaceInfo.setDefaultInterface(true);
	interfaceInfo.setConnected(accessPoint.isConnected());
	// Adding 0.5 before the int cast rounds a non-negative duty cycle to nearest: 12.5 becomes 13,
	// 12.4 becomes 12.
	interfaceInfo.setDutyCycle((int) (accessPoint.getDutyCycle() + 0.5));
	interfaceInfo.setType("HMIP_CCU2");
	interfaceInfo.setDescription("HMIP_CCU2 " + accessPoint.getID());
	interfaceInfo.setFirmwareVersion(accessPoint.getVersionInformation()
		.getCoprocessorApplicationVersionAsMajorMinorPatch());
	interfaces[0] = interfaceInfo;

	return interfaces;
    }

    /**
     * Answers a ping by publishing a RECEIVED_STATUS_DATA notification on
     * backend.notification.hmip. Its values map holds the caller ID under PONG, and it is tagged
     * with the access point ID and the request ID.
     */
    public static void sendPong(Vertx vertx, String callerID, int requestID)
	    throws AccessPointNotFoundException {
	IAccessPoint accessPoint = getFirstAccessPoint(vertx);
	HashMap<String, Object> pongData = new HashMap<String, Object>();
	pongData.put("PONG", callerID);
	DeviceChannelValuesNotificationDTO notificationDTO = new DeviceChannelValuesNotificationDTO(
		accessPoint.getID(), "CENTRAL", 0, "legacy", requestID,
		BackendNotificationType.RECEIVED_STATUS_DATA, pongData);
	vertx.eventBus().publish("backend.notification.hmip",
		notificationDTO.toJson());
    }
}
