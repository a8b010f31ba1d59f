/*
 * Holds the in-memory state of one access point: the devices reached through it, keyed by address;
 * a whitelist of inclusion metadata keyed by device ID; a transaction manager; a rolling
 * application sequence number; and connection timestamps and flags. Only the two maps are
 * concurrent collections, and the other fields are plain fields with no synchronization. Setting
 * the inclusion mode to MODE_OFF resets the whitelist and the inclusion timeout. Each connect or
 * disconnect call stamps the current time before the flag is changed.
 */
package de.eq3.cbcs.devicemanagement;

import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;

public class HMIPAccessPoint implements IAccessPoint {

	// access point / network data
	private final String id;
	private String address;
	private InclusionMode inclusionMode = InclusionMode.MODE_OFF;
	/**
	 * Keyed by the address each device reports when addDevice stores it; ConcurrentHashMap rejects
	 * null keys and null values.
	 */
	private ConcurrentHashMap<String, HMIPDevice> accessPointDevicesMap = new ConcurrentHashMap<String, HMIPDevice>();
	/**
	 * Keyed by device ID, and emptied whenever the inclusion mode is set to MODE_OFF.
	 */
	private ConcurrentHashMap<String, InclusionMetadata> inclusionWhiteList = new ConcurrentHashMap<String, InclusionMetadata>();
	private final TransactionManager transactionManager;
	private byte applicationSequenceNumber = 0;

	// access point connection / runtime state data
	private long inclusionTimerID = 0;
	/**
	 * Zero means no timeout is set; setInclusionMode(MODE_OFF) puts it back to zero.
	 */
	private long inclusionTimeoutTimestamp = 0;
	private long disconnectTimestamp = 0;
	private boolean lazyLoad = false;
	private boolean connected = false;
	private float dutyCycle = 0;
	/**
	 * Stays at the default zero until setFirstConnectTimestamp is called, because setConnected
	 * never writes it.
	 */
	private long firstConnectTimeStamp;
	private boolean firstConnectionAfterReset = false;
	private IVersionInformation versionInformation = new VersionInformation();
	private long lastConnectTimeStamp;

	private final AccessPointUpdateMetaData accessPointUpdateMetaData = new AccessPointUpdateMetaData();

	/**
	 * Every new instance starts at BACKUP_NEEDED, and only setNwkExchangeState changes it.
	 */
	private AccessPointNetworkKeyExchangeState nwkExchangeState = AccessPointNetworkKeyExchangeState.BACKUP_NEEDED;

	public HMIPAccessPoint(String adapterID) {
		super();
		transactionManager = new TransactionManager();
		id = adapterID;
	}

	@Override
	public boolean wasFirstConnectAfterReset() {
		return firstConnectionAfterReset;
	}

	@Override
	public void setFirstConnectionAfterReset(int firstConnect) {
		// Any nonzero value counts as true, so 1 and -1 both set the flag and only 0 clears it.
		this.firstConnectionAfterReset = firstConnect != 0;
	}

	@Override
	public IVersionInformation getVersionInformation() {
		return versionInformation;
	}

	@Override
	public void setVersionInformation(IVersionInformation versionInformation) {
		this.versionInformation = versionInformation;
	}

	@Override
	public String getID() {
		return this.id;
	}

	@Override
	public String getAddress() {
		return address;
	}

	@Override
	public void setAddress(String address) {
		this.address = address;
	}

	@Override
	public IDevice getDevice(String hmipAddress) {
		return accessPointDevicesMap.get(hmipAddress);
	}

	@Override
	public void addDevice(IDevice device) {
		// The device is linked back to this access point before it is stored.
		device.setAccessPoint(this);
		// The cast throws ClassCastException for an IDevice that is not an HMIPDevice, and
		// setAccessPoint has already run by then. A device with an address that is already stored
		// replaces the earlier one.
		accessPointDevicesMap.put(device.getAddress(), (HMIPDevice) device);
	}

	@Override
	public ConcurrentHashMap<String, HMIPDevice> getDeviceMap() {
		// This returns the live map, not a copy, so changes made by callers change this access
		// point's device set.
		return accessPointDevicesMap;
	}

	@Override
	public InclusionMode getInclusionMode() {
		return inclusionMode;
	}

	@Override
	public void setInclusionMode(InclusionMode inclusionMode) {
		this.inclusionMode = inclusionMode;
		// Only MODE_OFF resets the inclusion state. The inclusion timer ID keeps its value.
		if (this.inclusionMode == InclusionMode.MODE_OFF) {
			inclusionWhiteList.clear();
			inclusionTimeoutTimestamp = 0;
		}
	}

	@Override
	public void addToInclusionWhiteList(InclusionMetadata inclusionData) {
		// The entry is keyed by the metadata's own device ID, and any existing entry for that ID
		// is overwritten.
		inclusionWhiteList.put(inclusionData.getDeviceID(), inclusionData);
	}

	@Override
	public void addToInclusionWhiteList(String id) {
		// Any existing entry for the ID is replaced by fresh metadata built from the ID alone, and
		// the same holds for each ID in the collection overload.
		inclusionWhiteList.put(id, new InclusionMetadata(id));
	}

	@Override
	public void addToInclusionWhiteList(Collection<String> ids) {
		for (String id : ids) {
			inclusionWhiteList.put(id, new InclusionMetadata(id));
		}
	}

	@Override
	public InclusionMetadata getInclusionDataFromWhiteList(String id) {
		return inclusionWhiteList.get(id);
	}

	@Override
	public InclusionMetadata removeFromInclusionWhiteList(String id) {
		// Returns the removed metadata, or null when the ID was not listed.
		return inclusionWhiteList.remove(id);
	}

	@Override
	public void clearInclusionWhiteList() {
		inclusionWhiteList.clear();
	}

	@Override
	public boolean inclusionWhiteListContains(String id) {
		return inclusionWhiteList.containsKey(id);
	}

	@Override
	public TransactionManager getTransactionManager() {
		return this.transactionManager;
	}

	/**
	 * Each call advances the counter by one and returns the new value, so from 0 the calls return
	 * 1, 2, 3. A byte wraps from 127 to -128, so values go negative after 127 calls.
	 */
	public byte getApplicationSequenceNumber() {
		applicationSequenceNumber++;
		return applicationSequenceNumber;
	}

	@Override
	public void setInclusionTimerID(long timerID) {
		this.inclusionTimerID = timerID;
	}

	@Override
	public long getInclusionTimerID() {
		return inclusionTimerID;
	}

	@Override
	public void setInclusionTimeoutTimestamp(long timestamp) {
		this.inclusionTimeoutTimestamp = timestamp;
	}

	@Override
	public long getInclusionTimeoutTimestamp() {
		return inclusionTimeoutTimestamp;
	}

	@Override
	public long getDisconnectTimestamp() {
		return this.disconnectTimestamp;
	}

	@Override
	public void setDisconnectTimestamp(long disconnectTimestamp) {
		this.disconnectTimestamp = disconnectTimestamp;

	}

	@Override
	public boolean isLazyLoad() {
		return lazyLoad;
	}

	@Override
	public void setLazyLoad(boolean lazyLoad) {
		this.lazyLoad = lazyLoad;
	}

	@Override
	public boolean isConnected() {
		return connected;
	}

	@Override
	public void setConnected(boolean connected) {
		// Every call stamps the current time, even when the state does not change: true updates
		// the last-connect time and false updates the disconnect time.
		if (connected) {
			setLastConnectTimestamp(System.currentTimeMillis());
		} else {
			setDisconnectTimestamp(System.currentTimeMillis());
		}
		this.connected = connected;
	}

	@Override
	public float getDutyCycle() {
		return dutyCycle;
	}

	/**
	 * This setter is not declared in IAccessPoint, so callers that hold only the interface can
	 * read the duty cycle but cannot set it.
	 */
	public void setDutyCycle(float dutyCycle) {
		this.dutyCycle = dutyCycle;
	}

	@Override
	public long getFirstConnectTimestamp() {
		return firstConnectTimeStamp;
	}

	@Override
	public void setFirstConnectTimestamp(long currentTimeMillis) {
		this.firstConnectTimeStamp = currentTimeMillis;
	}

	@Override
	public long getLastConnectTimestamp() {
		return this.lastConnectTimeStamp;
	}

	@Override
	public void setLastConnectTimestamp(long lastConnectTimeStamp) {
		this.lastConnectTimeStamp = lastConnectTimeStamp;
	}

	/**
	 * The metadata object is created once per access point and this returns that same object, so
	 * callers update it in place.
	 */
	public AccessPointUpdateMetaData getAccessPointUpdateMetaData() {
		return accessPointUpdateMetaData;
	}

	public AccessPointNetworkKeyExchangeState getNwkExchangeState() {
		return nwkExchangeState;
	}

	public void setNwkExchangeState(AccessPointNetworkKeyExchangeState nwkExchangeState) {
		this.nwkExchangeState = nwkExchangeState;
	}
}
