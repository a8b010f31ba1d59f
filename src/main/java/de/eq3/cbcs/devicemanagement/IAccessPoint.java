/*
 * Declares the contract for an access point record: its identity and address, a device map keyed
 * by address, an inclusion mode with a whitelist of inclusion metadata keyed by ID, a transaction
 * manager, and timestamps and flags for the inclusion timeout, the connection, the first connect
 * and version data. The device map is typed to HMIPDevice, so implementations store that concrete
 * type even though addDevice and getDevice use IDevice.
 */
package de.eq3.cbcs.devicemanagement;

import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;

public interface IAccessPoint {

	String getID();

	String getAddress();

	void setAddress(String address);

	void addDevice(IDevice device);

	IDevice getDevice(String address);

	ConcurrentHashMap<String, HMIPDevice> getDeviceMap();

	InclusionMode getInclusionMode();

	void setInclusionMode(InclusionMode inclusionMode);

	void addToInclusionWhiteList(InclusionMetadata inclusionData);

	void addToInclusionWhiteList(String id);

	void addToInclusionWhiteList(Collection<String> ids);

	InclusionMetadata getInclusionDataFromWhiteList(String id);

	InclusionMetadata removeFromInclusionWhiteList(String id);

	void clearInclusionWhiteList();

	boolean inclusionWhiteListContains(String id);

	TransactionManager getTransactionManager();

	void setInclusionTimerID(long timerID);

	long getInclusionTimerID();

	void setInclusionTimeoutTimestamp(long timestamp);

	long getInclusionTimeoutTimestamp();

	long getDisconnectTimestamp();

	void setDisconnectTimestamp(long disconnectTimestamp);

	boolean isLazyLoad();

	void setLazyLoad(boolean lazyLoad);

	float getDutyCycle();

	long getFirstConnectTimestamp();

	void setFirstConnectTimestamp(long currentTimeMillis);

	boolean wasFirstConnectAfterReset();

	/**
	 * Takes an int rather than a boolean; HMIPAccessPoint treats any nonzero value as true.
	 */
	void setFirstConnectionAfterReset(int firstConnect);

	IVersionInformation getVersionInformation();

	void setVersionInformation(IVersionInformation versionInformation);

	boolean isConnected();

	void setConnected(boolean connected);

	long getLastConnectTimestamp();

	void setLastConnectTimestamp(long timestamp);

}
