/*
 * Holds one access point blacklist entry as a Vert.x Shareable value: the access point ID, a
 * timestamp, a timer ID, a reason and optional reason data. The string constants name keys for
 * timestamp, reason and reasonData only. The no-argument constructor leaves every field unset
 * except timerId, which is 0. The four-argument constructor leaves reasonData null until
 * setReasonData is called.
 */
package de.eq3.cbcs.server.core.devicemanagement;

import org.vertx.java.core.shareddata.Shareable;

public class ShareableAccessPointBlackListItem implements Shareable {
	
	public static final String TIMESTAMP = "timestamp";
	public static final String REASON = "reason";
	public static final String REASON_DATA = "reasonData";
	
	public enum BlackListReason {
		AP_EXCHANGE, MIGRATION
	};

	private String accessPointId;
	private long timestamp;
	private long timerId;
	private BlackListReason reason;
	private String reasonData;

	public ShareableAccessPointBlackListItem() {
		this.timerId = 0L;
	}

	public ShareableAccessPointBlackListItem(String accessPointId, long timestamp, long timerId, BlackListReason reason) {
		this.accessPointId = accessPointId;
		this.timestamp = timestamp;
		this.timerId = timerId;
		this.reason = reason;
	}

	public String getAccessPointId() {
		return accessPointId;
	}

	public void setAccessPointId(String accessPointId) {
		this.accessPointId = accessPointId;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public long getTimerId() {
		return timerId;
	}

	public void setTimerId(long timerId) {
		this.timerId = timerId;
	}

	/**
	 * @return the reason
	 */
	public BlackListReason getReason() {
		return reason;
	}

	/**
	 * @param reason the reason to set
	 */
	public void setReason(BlackListReason reason) {
		this.reason = reason;
	}

	/**
	 * @return the reasonData
	 */
	public String getReasonData() {
		return reasonData;
	}

	/**
	 * @param reasonData the reasonData to set
	 */
	public void setReasonData(String reasonData) {
		this.reasonData = reasonData;
	}

}
