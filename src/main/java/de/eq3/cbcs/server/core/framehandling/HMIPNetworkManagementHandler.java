package de.eq3.cbcs.server.core.framehandling;

import de.eq3.cbcs.devicemanagement.IDevice;
import de.eq3.cbcs.protocol.hmip.IHomeMaticIPFrame;
import de.eq3.cbcs.server.core.devicemanagement.ObjectModelDeleteDeviceCommand;
import de.eq3.cbcs.server.core.devicemanagement.ShareableHMIPAccessPoint;
import de.eq3.cbcs.server.core.vertx.dto.persistence.PersistenceCommandType;
import de.eq3.cbcs.server.core.vertx.dto.persistence.PersistenceDeviceCommandDTO;
import de.eq3.cbcs.util.core.ByteArrayUtils;
import de.eq3.cbcs.vertx.eventbus.dto.notification.BackendNotificationType;
import de.eq3.cbcs.vertx.eventbus.dto.notification.DeviceNotificationDTO;

import org.vertx.java.core.Vertx;

/**
 * The inclusion and exclusion of devices.
 */
public class HMIPNetworkManagementHandler {

    /**
     * Once the exclude-conclude frame is sent, the device is gone: it leaves the object model and
     * the persistence, and DEVICE_EXCLUDED is published.
     */
    public static void handleDeviceExcludeConcludeSent(IHomeMaticIPFrame frame, Vertx vertx, ShareableHMIPAccessPoint accessPoint) {
        IDevice device = accessPoint.getDevice(ByteArrayUtils.getHexString(frame.getHeader().getDestination()));
        if (device == null) {
            return;
        }
        new ObjectModelDeleteDeviceCommand(device, vertx).executeCommand();
        vertx.eventBus().send("persistence.hmip", new PersistenceDeviceCommandDTO(PersistenceCommandType.PERSISTENCE_COMMAND_DELETE_DEVICE, device.getID()).toJson());
        vertx.eventBus().publish("backend.notification.hmip",
                new DeviceNotificationDTO(accessPoint.getID(), device.getID(), "event", -1, BackendNotificationType.DEVICE_EXCLUDED).toJson());
    }
}
