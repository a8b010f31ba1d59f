package de.eq3.cbcs.server.core.devicemanagement;

import de.eq3.cbcs.devicedescription.DeviceType;
import de.eq3.cbcs.devicemanagement.HMIPDevice;
import de.eq3.cbcs.protocol.hmip.networkmanagement.ListenerMode;

import org.vertx.java.core.shareddata.Shareable;

/**
 * A device as the shared map devicemanagement.hmip.devices and its access point's map hold it.
 */
public class ShareableHMIPDevice extends HMIPDevice implements Shareable {

    /**
     * Only Shareable is added; vert.x shared maps accept such objects, so devices put into them
     * are created as this class.
     */
    public ShareableHMIPDevice(String id, String address, DeviceType deviceType, int firmwareVersion, ListenerMode listenerMode) {
        super(id, address, deviceType, firmwareVersion, listenerMode);
    }
}
