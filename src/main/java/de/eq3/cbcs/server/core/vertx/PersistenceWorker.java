/*
 * Holds all persisted state in one JSON object, data, with five sections: accessPoints, devices,
 * configuration, pendingConfiguration and blacklist. After each command that changes it, the whole
 * object is written to the file. start loads the device types and the file, adds any missing
 * section, and rebuilds the shared access point, device and blacklist maps from the stored
 * entries. Only then does it register on the bus and fulfil the loaded condition. If loading
 * fails, the condition is marked unfulfillable and the handler is never registered. handle
 * dispatches on the command type, reading the shared maps for the save commands, and replies to
 * every message, using an empty object when there is nothing to return.
 */
package de.eq3.cbcs.server.core.vertx;

import de.eq3.cbcs.devicedescription.ConfigurationParameter;
import de.eq3.cbcs.devicedescription.DeviceType;
import de.eq3.cbcs.devicedescription.channelspecification.ParameterMapKey;
import de.eq3.cbcs.devicedescription.channelspecification.configparameter.MaintenanceConfigurationParameterFactory;
import de.eq3.cbcs.devicemanagement.AccessPointNetworkKeyExchangeState;
import de.eq3.cbcs.devicemanagement.HMIPDevice;
import de.eq3.cbcs.protocol.hmip.networkmanagement.ListenerMode;
import de.eq3.cbcs.server.core.devicedescriptions.DeviceTypeLoader;
import de.eq3.cbcs.server.core.devicedescriptions.DeviceTypeMapKey;
import de.eq3.cbcs.server.core.devicedescriptions.ShareableDeviceTypeList;
import de.eq3.cbcs.server.core.devicemanagement.ShareableAccessPointBlackListItem;
import de.eq3.cbcs.server.core.devicemanagement.ShareableHMIPAccessPoint;
import de.eq3.cbcs.server.core.devicemanagement.ShareableHMIPDevice;
import de.eq3.cbcs.server.core.vertx.dto.persistence.IPersistenceCommandDTO;
import de.eq3.cbcs.server.core.vertx.dto.persistence.PersistenceAccessPointCommandDTO;
import de.eq3.cbcs.server.core.vertx.dto.persistence.PersistenceBaseCommandDTO;
import de.eq3.cbcs.server.core.vertx.dto.persistence.PersistenceDeviceChannelCommandDTO;
import de.eq3.cbcs.server.core.vertx.dto.persistence.PersistenceDeviceChannelValuesCommandDTO;
import de.eq3.cbcs.server.core.vertx.dto.persistence.PersistenceDeviceCommandDTO;
import de.eq3.cbcs.util.EQ3LoggerFactory;
import de.eq3.cbcs.util.IEQ3Logger;
import de.eq3.cbcs.util.core.ServiceProperties;
import de.eq3.cbcs.vertx.contract.Condition;
import de.eq3.cbcs.vertx.contract.EnsuresCondition;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.vertx.java.core.Handler;
import org.vertx.java.core.eventbus.Message;
import org.vertx.java.core.json.JsonObject;
import org.vertx.java.core.shareddata.ConcurrentSharedMap;
import org.vertx.java.platform.Verticle;

/**
 * Keeps access points, devices, device configurations and the access point blacklist in one JSON
 * file (setting Persistence.File) and answers the commands on "persistence.hmip". A pending
 * configuration is handed out once. At start it
 * loads the device types (setting DeviceTypes.File) and the stored data into the shared maps.
 */
public class PersistenceWorker extends Verticle implements Handler<Message<JsonObject>> {

    private static final IEQ3Logger logger = EQ3LoggerFactory.getLogger(PersistenceWorker.class);

    /**
     * The persistence file, set in start. store always writes the whole of data to it.
     */
    private File file;
    /**
     * The in-memory copy of the file. Changes reach the disk only through store, after handle
     * finishes a changing command.
     */
    private JsonObject data;

    @Override
    public void start() {
        try {
            ConcurrentSharedMap<DeviceTypeMapKey, ShareableDeviceTypeList> deviceTypes = vertx.sharedData().getMap("devicemanagement.hmip.devicetypes");
            DeviceTypeLoader.load(ServiceProperties.get("DeviceTypes.File"), deviceTypes);
            file = new File(ServiceProperties.get("Persistence.File"));
            // A missing file starts from an empty object. A file that is not valid JSON throws a
            // RuntimeException, which the catch below handles.
            data = file.exists() ? new JsonObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)) : new JsonObject();
            // Every section is guaranteed to exist after this loop, so the rest of the class calls
            // getObject on a section without a null check.
            for (String section : new String[] {"accessPoints", "devices", "configuration", "pendingConfiguration", "blacklist"}) {
                if (data.getObject(section) == null) {
                    data.putObject(section, new JsonObject());
                }
            }
            loadSharedMaps(deviceTypes);
        } catch (IOException | RuntimeException e) {
            logger.error("Cannot load the persistent data", e);
            Condition.unfulfillable(this);
            // Returning leaves persistence.hmip without a handler, so no command is ever answered.
            return;
        }
        vertx.eventBus().registerHandler("persistence.hmip", this);
        // Called only after the shared maps are filled, so anything waiting on the condition finds
        // the maps loaded.
        loaded();
    }

    /**
     * Fulfils persistent.data.loaded, the condition named in the WaitForCondition annotations of
     * the other verticles.
     */
    @EnsuresCondition(value = "persistent.data.loaded", critical = true)
    private void loaded() {
        Condition.fulfilled(this);
    }

    private void loadSharedMaps(Map<DeviceTypeMapKey, ShareableDeviceTypeList> deviceTypes) {
        ConcurrentSharedMap<String, ShareableHMIPAccessPoint> accessPoints = vertx.sharedData().getMap("devicemanagement.hmip.accesspoints");
        ConcurrentSharedMap<String, ShareableHMIPDevice> devices = vertx.sharedData().getMap("devicemanagement.hmip.devices");
        for (String id : data.getObject("accessPoints").getFieldNames()) {
            JsonObject stored = data.getObject("accessPoints").getObject(id);
            ShareableHMIPAccessPoint accessPoint = new ShareableHMIPAccessPoint(id);
            // An entry without nwkExchangeState loads as BACKUP_NEEDED. This happens, for example,
            // when only network key exchange data was saved for the access point.
            accessPoint.setNwkExchangeState(AccessPointNetworkKeyExchangeState.valueOf(stored.getString("nwkExchangeState", "BACKUP_NEEDED")));
            accessPoints.put(id, accessPoint);
        }
        for (String id : data.getObject("devices").getFieldNames()) {
            JsonObject stored = data.getObject("devices").getObject(id);
            // The device type is found by manufacturer code and type ID, then by the stored
            // firmware version within that list.
            ShareableDeviceTypeList types = deviceTypes.get(new DeviceTypeMapKey(stored.getInteger("manufacturerCode"), stored.getInteger("deviceType")));
            DeviceType type = types == null ? null : types.getDeviceTypeByVersion(stored.getInteger("firmwareVersion"));
            ShareableHMIPAccessPoint accessPoint = accessPoints.get(stored.getString("accessPoint"));
            // A skipped device stays in data and is written back on the next store, but it is
            // absent from the shared maps and from its access point.
            if (type == null || accessPoint == null) {
                logger.warn("Device {} has no known device type or access point and is not loaded", id);
                continue;
            }
            ShareableHMIPDevice device = new ShareableHMIPDevice(id, stored.getString("address"), type, stored.getInteger("firmwareVersion"),
                    ListenerMode.valueOf(stored.getString("listenerMode")));
            accessPoint.addDevice(device);
            devices.put(id, device);
        }
        for (String key : data.getObject("pendingConfiguration").getFieldNames()) {
            // Keys have the form deviceId:channelIndex and are split at the last colon, so "abc:3"
            // marks channel 3 of device abc as pending. A key without a colon makes substring
            // throw, which fails start. Keys for devices that were not loaded are ignored.
            HMIPDevice device = devices.get(key.substring(0, key.lastIndexOf(':')));
            if (device != null) {
                device.getPendingConfigurationChannels().add(Integer.valueOf(key.substring(key.lastIndexOf(':') + 1)));
            }
        }
        ConcurrentSharedMap<String, ShareableAccessPointBlackListItem> blacklist = vertx.sharedData().getMap("server.hmip.core.access.point.blacklist");
        for (String id : data.getObject("blacklist").getFieldNames()) {
            JsonObject stored = data.getObject("blacklist").getObject(id);
            // The third constructor argument is always 0 on load, because saveBlacklist does not
            // store it.
            ShareableAccessPointBlackListItem item = new ShareableAccessPointBlackListItem(id, stored.getLong(ShareableAccessPointBlackListItem.TIMESTAMP), 0,
                    ShareableAccessPointBlackListItem.BlackListReason.valueOf(stored.getString(ShareableAccessPointBlackListItem.REASON)));
            item.setReasonData(stored.getString(ShareableAccessPointBlackListItem.REASON_DATA));
            blacklist.put(id, item);
        }
    }

    @Override
    public void handle(Message<JsonObject> message) {
        PersistenceBaseCommandDTO base = new PersistenceBaseCommandDTO();
        base.init(message.body());
        // The base DTO is used only to read the command type; the DTO that the type supplies then
        // parses the full body.
        IPersistenceCommandDTO command = base.getCommandType().getCommandDTO();
        command.init(message.body());
        JsonObject reply = new JsonObject();
        // Defaults to true, so every case that does not clear it writes the file. This includes
        // saves that found nothing to change, such as saveDevice for an unknown ID.
        boolean changed = true;
        switch (base.getCommandType()) {
        case PERSISTENCE_COMMAND_LOAD_NETWORK_KEY_EXCHANGE_DATA:
            JsonObject entry = data.getObject("accessPoints").getObject(((PersistenceAccessPointCommandDTO) command).getAccessPointId());
            JsonObject stored = entry == null ? null : entry.getObject("networkKeyExchange");
            // With no stored exchange data, the reply is the empty object.
            reply = stored == null ? reply : stored;
            changed = false;
            break;
        case PERSISTENCE_COMMAND_SAVE_NETWORK_KEY_EXCHANGE_DATA:
            // accessPointEntry creates the entry if it is missing, so exchange data can be saved
            // for an access point that has no entry yet.
            accessPointEntry(((PersistenceAccessPointCommandDTO) command).getAccessPointId()).putObject("networkKeyExchange",
                    message.body().getObject("networkKeyExchange"));
            break;
        case PERSISTENCE_COMMAND_SAVE_ACESS_POINT:
            saveAccessPoint(((PersistenceAccessPointCommandDTO) command).getAccessPointId());
            break;
        case PERSISTENCE_COMMAND_DELETE_ACESS_POINT:
            // Deletion removes only the persisted entry; the shared maps are not touched here. The
            // same holds for device deletion below.
            data.getObject("accessPoints").removeField(((PersistenceAccessPointCommandDTO) command).getAccessPointId());
            break;
        case PERSISTENCE_COMMAND_SAVE_DEVICE:
            saveDevice(((PersistenceDeviceCommandDTO) command).getDeviceId());
            break;
        case PERSISTENCE_COMMAND_DELETE_DEVICE:
            data.getObject("devices").removeField(((PersistenceDeviceCommandDTO) command).getDeviceId());
            break;
        case PERSISTENCE_COMMAND_LOAD_DEVICE_CONFIGURATION:
            PersistenceDeviceChannelCommandDTO channel = (PersistenceDeviceChannelCommandDTO) command;
            reply = loadConfiguration(channel.getDeviceId(), channel.getChannelIndex());
            changed = false;
            break;
        case PERSISTENCE_COMMAND_SAVE_DEVICE_CONFIGURATION:
            PersistenceDeviceChannelValuesCommandDTO values = (PersistenceDeviceChannelValuesCommandDTO) command;
            String key = values.getDeviceId() + ":" + values.getChannelIndex();
            // The command's values are merged over the current configuration (the stored one, or
            // the defaults), so fields absent from the command keep their values. For example,
            // stored {a:1,b:2} with values {b:5} becomes {a:1,b:5}.
            data.getObject("configuration").putObject(key, loadConfiguration(values.getDeviceId(), values.getChannelIndex()).mergeIn(new JsonObject(values.getValues())));
            HMIPDevice configured = (HMIPDevice) vertx.sharedData().getMap("devicemanagement.hmip.devices").get(values.getDeviceId());
            if (configured != null) {
                // Saving a configuration for a channel takes that channel off the device's pending
                // list, if the device is loaded.
                configured.getPendingConfigurationChannels().remove(values.getChannelIndex());
            }
            break;
        case PERSISTENCE_COMMAND_LOAD_DEVICE_PENDING_CONFIGURATION:
            PersistenceDeviceChannelCommandDTO pending = (PersistenceDeviceChannelCommandDTO) command;
            String pendingKey = pending.getDeviceId() + ":" + pending.getChannelIndex();
            JsonObject pendingValues = data.getObject("pendingConfiguration").getObject(pendingKey);
            // The entry is removed as it is read, so a second load for the same key gets an empty
            // reply. The file is rewritten only when an entry existed.
            data.getObject("pendingConfiguration").removeField(pendingKey);
            reply = pendingValues == null ? reply : pendingValues;
            changed = pendingValues != null;
            break;
        case PERSISTENCE_COMMAND_SAVE_BLACKLIST:
            saveBlacklist();
            break;
        default:
            logger.debug("Persistence command {} is not handled", base.getCommandType());
            changed = false;
            break;
        }
        if (changed) {
            store();
        }
        message.reply(reply);
    }

    /**
     * Returns the access point's entry in data, adding an empty one first if needed. Fields put
     * into the result become part of data and are written by the next store.
     */
    private JsonObject accessPointEntry(String accessPointId) {
        JsonObject entry = data.getObject("accessPoints").getObject(accessPointId);
        if (entry == null) {
            entry = new JsonObject();
            data.getObject("accessPoints").putObject(accessPointId, entry);
        }
        return entry;
    }

    private void saveAccessPoint(String accessPointId) {
        ConcurrentSharedMap<String, ShareableHMIPAccessPoint> accessPoints = vertx.sharedData().getMap("devicemanagement.hmip.accesspoints");
        ShareableHMIPAccessPoint accessPoint = accessPoints.get(accessPointId);
        // An access point missing from the shared map is not saved, but the command still triggers
        // a store.
        if (accessPoint != null) {
            accessPointEntry(accessPointId).putString("nwkExchangeState", accessPoint.getNwkExchangeState().name());
        }
    }

    private void saveDevice(String deviceId) {
        ConcurrentSharedMap<String, ShareableHMIPDevice> devices = vertx.sharedData().getMap("devicemanagement.hmip.devices");
        HMIPDevice device = devices.get(deviceId);
        if (device == null) {
            return;
        }
        // Any earlier entry is replaced. These six fields are the ones loadSharedMaps reads back
        // to rebuild the device.
        data.getObject("devices").putObject(deviceId, new JsonObject()
                .putString("accessPoint", device.getAccessPoint().getID())
                .putString("address", device.getAddress())
                .putNumber("manufacturerCode", device.getDeviceType().getManufacturerCode())
                .putNumber("deviceType", device.getDeviceType().getId())
                .putNumber("firmwareVersion", device.getFirmwareVersion())
                .putString("listenerMode", device.getListenerMode().name()));
    }

    /**
     * The stored configuration of the channel; where none is stored, the defaults of the
     * maintenance parameters for channel 0 and nothing for the other channels.
     */
    private JsonObject loadConfiguration(String deviceId, int channelIndex) {
        JsonObject stored = data.getObject("configuration").getObject(deviceId + ":" + channelIndex);
        if (stored != null) {
            // A copy is returned, so the merge in handle and any use of the reply do not change
            // the stored entry in place.
            return stored.copy();
        }
        JsonObject defaults = new JsonObject();
        if (channelIndex == 0) {
            HashMap<ParameterMapKey, ConfigurationParameter> catalog = new HashMap<>();
            // If the factory throws, the catalog may be partial or empty, and the defaults are
            // built from whatever it holds.
            try {
                MaintenanceConfigurationParameterFactory.fillParameterList(catalog);
            } catch (Exception e) {
                logger.error("Cannot build the maintenance parameters", e);
            }
            for (Map.Entry<ParameterMapKey, ConfigurationParameter> entry : catalog.entrySet()) {
                // Only the entry whose key pairs the parameter's own ID with "default" adds its
                // default value; entries under other keys are skipped.
                if (entry.getKey().equals(new ParameterMapKey(entry.getValue().getId(), "default"))) {
                    defaults.putValue(entry.getValue().getId(), entry.getValue().getDefaultValue());
                }
            }
        }
        return defaults;
    }

    private void saveBlacklist() {
        ConcurrentSharedMap<String, ShareableAccessPointBlackListItem> blacklist = vertx.sharedData().getMap("server.hmip.core.access.point.blacklist");
        JsonObject stored = new JsonObject();
        for (ShareableAccessPointBlackListItem item : blacklist.values()) {
            stored.putObject(item.getAccessPointId(), new JsonObject()
                    .putNumber(ShareableAccessPointBlackListItem.TIMESTAMP, item.getTimestamp())
                    .putString(ShareableAccessPointBlackListItem.REASON, item.getReason().name())
                    .putString(ShareableAccessPointBlackListItem.REASON_DATA, item.getReasonData()));
        }
        // The whole section is rebuilt from the shared map, so items removed from the map also
        // disappear from the file.
        data.putObject("blacklist", stored);
    }

    private void store() {
        try {
            // The file is overwritten as a whole. A failed write is only logged: the in-memory
            // data stays ahead of the file, and the command is still answered.
            Files.write(file.toPath(), data.encodePrettily().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            logger.error("Cannot write " + file, e);
        }
    }
}
