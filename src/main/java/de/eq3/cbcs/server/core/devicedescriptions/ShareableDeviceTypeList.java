/*
 * Holds a list of device types that can be placed in Vert.x shared data, since the class
 * implements Shareable. Both constructors wrap a fresh LinkedList in Collections.synchronizedList,
 * and the second copies the given collection into it.
 */
package de.eq3.cbcs.server.core.devicedescriptions;

import de.eq3.cbcs.devicedescription.DeviceType;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.vertx.java.core.shareddata.Shareable;

public class ShareableDeviceTypeList implements Shareable {

	private List<DeviceType> deviceTypeList;

	public ShareableDeviceTypeList() {
		this.deviceTypeList = Collections.synchronizedList(new LinkedList<DeviceType>());
	}

	public ShareableDeviceTypeList(Collection<DeviceType> deviceTypes) {
		this.deviceTypeList = Collections.synchronizedList(new LinkedList<DeviceType>(deviceTypes));
	}

	public DeviceType getDeviceTypeByVersion(int version) {
		return DeviceType.findDeviceTypeByVersion(deviceTypeList, version);
	}

	public void add(DeviceType devType) {
		deviceTypeList.add(devType);
	}

	/**
	 * @return the deviceTypeList
	 */
	public List<DeviceType> getDeviceTypeList() {
		// Returns the synchronized wrapper itself. Callers that iterate it must synchronize on it,
		// per the Collections.synchronizedList contract.
		return deviceTypeList;
	}
}
