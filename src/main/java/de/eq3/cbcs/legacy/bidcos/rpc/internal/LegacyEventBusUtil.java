package de.eq3.cbcs.legacy.bidcos.rpc.internal;

import org.vertx.java.core.json.JsonObject;

/**
 * Util and constants class for the legacy bidcos rpc communication
 */
public class LegacyEventBusUtil {

    /**
     * The command of the event.
     */

    public static final String JSON_ELEMENT_LEGACY_COMMAND = "legacy.command";
    /**
     * The id of the interface
     */

    public static final String JSON_ELEMENT_LEGACY_INTERFACE_ID = "legacy.interface.id";
    /**
     * The url of the interface
     */

    public static final String JSON_ELEMENT_LEGACY_INTERFACE_URL = "legacy.interface.url";

    /**
     * The data of an api call
     */
    public static final String JSON_ELEMENT_LEGACY_API_CALL_DATA = "legacy.api.data";

    /**
     * The topic for registering, removing and loading legacy interfaces
     */
    public static final String QUEUE_LEGACY_INTERFACE_INIT = "legacy.interface.registration";

    /**
     * The topic to handle legacy api calls
     */
    public static final String QUEUE_LEGACY_API_CALLS = "legacy.api";

    /**
     * Add a legacy interface to the local cache
     */
    public static final String LEGACY_COMMAND_ADD = "add.interface";

    /**
     * Remove a legacy interface from the local cache
     */
    public static final String LEGACY_COMMAND_REMOVE = "remove.interface";

    /**
     * Load all legacy interfaces from the local persistence
     */
    public static final String LEGACY_COMMAND_LOAD = "load.interfaces";


    // --- public static class method(s). ---

    /**
     * Creates a message for registering a new legacy client
     *
     * @param interfaceID
     * @param url
     * @return
     */
    public static JsonObject createAddLegacyInterface(final String interfaceID, final String url) {
        // The three keys together form the message read on QUEUE_LEGACY_INTERFACE_INIT; the
        // command decides which others matter.
        final JsonObject jsonObject = new JsonObject();
        jsonObject.putString(JSON_ELEMENT_LEGACY_COMMAND, LEGACY_COMMAND_ADD);
        jsonObject.putString(JSON_ELEMENT_LEGACY_INTERFACE_ID, interfaceID);
        jsonObject.putString(JSON_ELEMENT_LEGACY_INTERFACE_URL, url);
        return jsonObject;
    }

    /**
     * Creates a message for removing a legacy client
     *
     * @param interfaceID
     * @return
     */
    public static JsonObject createRemoveLegacyInterface(final String interfaceID) {
        final JsonObject jsonObject = new JsonObject();
        jsonObject.putString(JSON_ELEMENT_LEGACY_COMMAND, LEGACY_COMMAND_REMOVE);
        jsonObject.putString(JSON_ELEMENT_LEGACY_INTERFACE_ID, interfaceID);
        // The URL is set empty rather than left out so every message of this kind has all three
        // keys.
        jsonObject.putString(JSON_ELEMENT_LEGACY_INTERFACE_URL, "");
        return jsonObject;
    }

    /**
     * Creates a message to load the configured legacy interfaces from the local persistence
     *
     * @return
     */
    public static JsonObject createLoadLegacyInterfaces() {
        final JsonObject jsonObject = new JsonObject();
        jsonObject.putString(JSON_ELEMENT_LEGACY_COMMAND, LEGACY_COMMAND_LOAD);
        // The load command addresses no single interface, so ID and URL are empty placeholders.
        jsonObject.putString(JSON_ELEMENT_LEGACY_INTERFACE_ID, "");
        jsonObject.putString(JSON_ELEMENT_LEGACY_INTERFACE_URL, "");
        return jsonObject;
    }

}
