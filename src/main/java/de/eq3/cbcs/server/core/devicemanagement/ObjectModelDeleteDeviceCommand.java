/*
 * Removes a device from both places it is registered: the access point's device map, keyed by
 * address, and the Vert.x shared map devicemanagement.hmip.devices, keyed by device ID. It always
 * reports success.
 */
package de.eq3.cbcs.server.core.devicemanagement;

import de.eq3.cbcs.devicemanagement.IDevice;
import de.eq3.cbcs.hmipcommand.AbstractObjectModelCommand;

import org.vertx.java.core.Vertx;
import org.vertx.java.core.shareddata.ConcurrentSharedMap;

public class ObjectModelDeleteDeviceCommand extends AbstractObjectModelCommand {
	
	private final IDevice device;
	
	private Vertx vertx;

	public ObjectModelDeleteDeviceCommand(IDevice device, Vertx vertx) {
		super();
		this.device = device;
		this.vertx = vertx;
	}

	@Override
	public boolean executeCommand() {
		/* unmap device from access point */
		device.getAccessPoint().getDeviceMap().remove(device.getAddress());
		
		/* unmap device from shareable data */
		ConcurrentSharedMap<String, IDevice> devicesMap = vertx.sharedData().getMap("devicemanagement.hmip.devices");
		devicesMap.remove(device.getID());

		return true;
	}

}
