/*
 * Loads encrypted firmware files from a directory when a loader command arrives, either every file
 * or only the entries for one device type. Each matching firmware becomes a shared image keyed by
 * manufacturer code and device type. The registered devices of that type then learn the available
 * version. Devices whose own firmware is older are marked READY_FOR_UPDATE and reported, one
 * notification per access point.
 */
package de.eq3.cbcs.server.core.vertx;

import de.eq3.cbcs.devicemanagement.DeviceUpdateState;
import de.eq3.cbcs.devicemanagement.HMIPDevice;
import de.eq3.cbcs.firmware.common.EncryptedFirmware;
import de.eq3.cbcs.server.core.devicedescriptions.DeviceTypeMapKey;
import de.eq3.cbcs.server.core.devicemanagement.ShareableHMIPDevice;
import de.eq3.cbcs.server.core.otau.util.FirmwareImage;
import de.eq3.cbcs.server.core.vertx.backendhandler.AccessPointSubcommandHandler;
import de.eq3.cbcs.server.core.vertx.dto.fwloader.FirmwareLoaderBaseCommandDTO;
import de.eq3.cbcs.server.core.vertx.dto.fwloader.FirmwareLoaderCommandType;
import de.eq3.cbcs.server.core.vertx.dto.fwloader.FirmwareLoaderDeviceTypeCommandDTO;
import de.eq3.cbcs.util.EQ3LoggerFactory;
import de.eq3.cbcs.util.IEQ3Logger;
import de.eq3.cbcs.util.core.ServiceProperties;
import de.eq3.cbcs.vertx.contract.WaitForCondition;
import de.eq3.cbcs.vertx.eventbus.dto.notification.AccessPointDevicesNotificationDTO;
import de.eq3.cbcs.vertx.eventbus.dto.notification.BackendNotificationType;
import de.eq3.cbcs.vertx.eventbus.dto.objects.DeviceDTO;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.vertx.java.core.Handler;
import org.vertx.java.core.eventbus.Message;
import org.vertx.java.core.json.JsonObject;
import org.vertx.java.core.shareddata.ConcurrentSharedMap;
import org.vertx.java.platform.Verticle;

/**
 * Loads the encrypted firmware files of the folder of setting Firmware.Directory on
 * "firmware.update.loader.command", all or those of one device type. Each becomes the firmware
 * image of its device types in "server.core.vertx.firmwareimages"; the devices of an updatable
 * type learn the available version, and those with older firmware are announced as
 * DEVICE_READY_FOR_UPDATE.
 */
@WaitForCondition("persistent.data.loaded")
public class FirmwareLoader extends Verticle implements Handler<Message<JsonObject>> {

    private static final IEQ3Logger logger = EQ3LoggerFactory.getLogger(FirmwareLoader.class);

    @Override
    public void start() {
        vertx.eventBus().registerHandler("firmware.update.loader.command", this);
    }

    @Override
    public void handle(Message<JsonObject> message) {
        FirmwareLoaderBaseCommandDTO command = new FirmwareLoaderBaseCommandDTO();
        command.init(message.body());
        // Null means no filter: every device type found in the files is loaded.
        DeviceTypeMapKey only = null;
        // Only LOAD_TYPE decodes the body a second time to read the device type; any other command
        // type loads everything.
        if (command.getCommandType() == FirmwareLoaderCommandType.FIRMWARE_UPDATE_COMMAND_LOAD_TYPE) {
            FirmwareLoaderDeviceTypeCommandDTO typeCommand = new FirmwareLoaderDeviceTypeCommandDTO();
            typeCommand.init(message.body());
            only = typeCommand.getDeviceType();
        }
        // listFiles returns null when the path is not a readable directory; the loop then runs
        // over an empty array and nothing is loaded.
        File[] files = new File(ServiceProperties.get("Firmware.Directory")).listFiles();
        for (File file : files == null ? new File[0] : files) {
            try {
                // Each file is read whole as UTF-8 JSON. Any failure, such as a subdirectory,
                // unreadable bytes, invalid JSON or a rejected firmware object, is caught for that
                // file alone and logged, and the loop moves on to the next file.
                EncryptedFirmware firmware = new EncryptedFirmware(new JsonObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)));
                // One file can serve several device type IDs under a single manufacturer code; a
                // separate FirmwareImage is built for each ID that passes the filter.
                for (int deviceTypeID : firmware.getDeviceTypeIDs()) {
                    DeviceTypeMapKey key = new DeviceTypeMapKey(firmware.getManufacturerCode(), deviceTypeID);
                    if (only == null || only.equals(key)) {
                        load(key, new FirmwareImage(firmware));
                    }
                }
            } catch (Exception e) {
                logger.warn("{} is no firmware file: {}", file, e.getMessage());
            }
        }
    }

    private void load(DeviceTypeMapKey key, FirmwareImage image) {
        // put replaces any earlier image for the key. If two files cover the same type, the one
        // listed later wins, and listFiles gives no order.
        ConcurrentSharedMap<DeviceTypeMapKey, FirmwareImage> images = vertx.sharedData().getMap("server.core.vertx.firmwareimages");
        images.put(key, image);
        // The version is logged in hex, e.g. 66051 is logged as "10203".
        logger.info("Firmware {} loaded for {}", Integer.toHexString(image.getVersion()), key);
        // Devices are grouped by access point ID, so each access point gets at most one
        // notification listing all of its ready devices.
        Map<String, List<DeviceDTO>> readyByAccessPoint = new HashMap<>();
        ConcurrentSharedMap<String, ShareableHMIPDevice> devices = vertx.sharedData().getMap("devicemanagement.hmip.devices");
        // Scans the devices of every access point, keeping only those whose manufacturer code and
        // type ID both match the key and whose type is updatable.
        for (HMIPDevice device : devices.values()) {
            if (device.getDeviceType().getManufacturerCode() != key.getManufacturerCode() || device.getDeviceType().getId() != key.getDeviceTypeID()
                    || !device.getDeviceType().isUpdatable()) {
                continue;
            }
            // The available version is recorded even for devices that are already up to date.
            device.setAvailableFirmwareVersion(image.getVersion());
            // The comparison is strict: a device at version 0x0102 with image 0x0103 becomes
            // ready, while one already at 0x0103 keeps its update state.
            if (device.getFirmwareVersion() < image.getVersion()) {
                device.setUpdateState(DeviceUpdateState.READY_FOR_UPDATE);
                String accessPointID = device.getAccessPoint().getID();
                if (!readyByAccessPoint.containsKey(accessPointID)) {
                    readyByAccessPoint.put(accessPointID, new ArrayList<DeviceDTO>());
                }
                readyByAccessPoint.get(accessPointID).add(AccessPointSubcommandHandler.createDeviceDTO(device));
            }
        }
        for (Map.Entry<String, List<DeviceDTO>> ready : readyByAccessPoint.entrySet()) {
            // The caller "event" with request ID -1 marks a spontaneous notification rather than
            // the answer to a request. Access points without ready devices get none.
            vertx.eventBus().publish("backend.notification.hmip", new AccessPointDevicesNotificationDTO(ready.getKey(), "event", -1,
                    BackendNotificationType.DEVICE_READY_FOR_UPDATE, ready.getValue()).toJson());
        }
    }
}
