/*
 * Reads a UTF-8 JSON file of device descriptions and adds each listed device type to the caller's
 * map. The map is keyed by manufacturer code and type id. Entries already in the map are kept, and
 * new types are appended.
 */
package de.eq3.cbcs.server.core.devicedescriptions;

import de.eq3.cbcs.devicedescription.ChannelDescription;
import de.eq3.cbcs.devicedescription.ChannelType;
import de.eq3.cbcs.devicedescription.ConfigurationDescription;
import de.eq3.cbcs.devicedescription.DeviceType;
import de.eq3.cbcs.devicedescription.HMIPDeviceDescription;
import de.eq3.cbcs.devicedescription.InternalLinkDescription;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.vertx.java.core.json.JsonArray;
import org.vertx.java.core.json.JsonObject;

/**
 * Reads the device descriptions file: a JSON array of descriptions, each with id, type,
 * description, version, its channels (channel type names, by index) and its device types
 * (label, id, manufacturerCode, updatable, minVersion, maxVersion; 0 means no upper bound).
 */
public class DeviceTypeLoader {

    public static void load(String path, Map<DeviceTypeMapKey, ShareableDeviceTypeList> deviceTypes) throws IOException {
        // The whole file is read into memory; read errors reach the caller as IOException.
        JsonArray descriptions = new JsonArray(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
        for (Object entry : descriptions) {
            JsonObject description = (JsonObject) entry;
            List<ChannelDescription> channels = new ArrayList<>();
            for (Object channelType : description.getArray("channels")) {
                // A channel's index is its position in the array, starting at 0; an unknown
                // channel type name makes valueOf throw IllegalArgumentException.
                channels.add(new ChannelDescription(channels.size(), ChannelType.valueOf((String) channelType)));
            }
            List<DeviceType> types = new ArrayList<>();
            for (Object typeEntry : description.getArray("deviceTypes")) {
                JsonObject type = (JsonObject) typeEntry;
                // A missing maxVersion is read as 0.
                types.add(new DeviceType(type.getString("label"), type.getInteger("id"), type.getInteger("manufacturerCode"),
                        type.getBoolean("updatable"), type.getInteger("minVersion"), type.getInteger("maxVersion", 0)));
            }
            new HMIPDeviceDescription(channels, types, description.getInteger("version"), description.getString("id"),
                    description.getString("type"), description.getString("description"), new LinkedList<InternalLinkDescription>(),
                    new ConfigurationDescription());
            for (DeviceType type : types) {
                DeviceTypeMapKey key = new DeviceTypeMapKey(type.getManufacturerCode(), type.getId());
                // Two descriptions that both list manufacturer 1, id 5 share one list, holding
                // both types in file order.
                if (!deviceTypes.containsKey(key)) {
                    deviceTypes.put(key, new ShareableDeviceTypeList());
                }
                deviceTypes.get(key).add(type);
            }
        }
    }
}
