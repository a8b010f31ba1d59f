/*
 * Runs as a verticle that takes notification messages from an event bus queue, finds the legacy
 * backend client registered under the message's INTERFACE_ID in the shared "legacy.clients" map,
 * and forwards the notification to that client as an RPC call chosen by NOTIFICATION_TYPE.
 * Messages whose interface has no client, or whose type is not handled, are dropped without a
 * reply. Each forwarding path uses the same pattern: a successful call resets the client's retry
 * count, an RpcIOException increments it, and an RpcSerializationException is only logged at trace
 * level and leaves the count unchanged. Backend notifications are first decoded into typed DTOs,
 * and status data with several parameters may be batched into one multicall.
 */
package de.eq3.cbcs.legacy.bidcos.rpc.internal;

import de.eq3.cbcs.devicemanagement.IDevice;
import de.eq3.cbcs.legacy.bidcos.rpc.objects.DeviceDescription;
import de.eq3.cbcs.legacy.communication.rpc.RpcIOException;
import de.eq3.cbcs.legacy.communication.rpc.RpcSerializationException;
import de.eq3.cbcs.legacy.communication.rpc.internal.rpc.RpcRequest;
import de.eq3.cbcs.server.core.backend.DeviceNotFoundException;
import de.eq3.cbcs.util.EQ3LoggerFactory;
import de.eq3.cbcs.util.IEQ3Logger;
import de.eq3.cbcs.vertx.contract.WaitForCondition;
import de.eq3.cbcs.vertx.eventbus.dto.notification.BaseNotificationDTO;
import de.eq3.cbcs.vertx.eventbus.dto.notification.CentralDeviceCommandNotificationDTO;
import de.eq3.cbcs.vertx.eventbus.dto.notification.DeviceChannelValuesNotificationDTO;
import de.eq3.cbcs.vertx.eventbus.dto.notification.INotificationDTO;

import java.util.List;

import org.vertx.java.core.Handler;
import org.vertx.java.core.eventbus.Message;
import org.vertx.java.core.json.JsonArray;
import org.vertx.java.core.json.JsonObject;
import org.vertx.java.core.shareddata.ConcurrentSharedMap;
import org.vertx.java.platform.Verticle;

/**
 * Listens to "QUEUE_LEGACY_BACKEND_NOTIFICATION" and pushes the notifications to the corresponding backend client
 */
@WaitForCondition("persistent.data.loaded")
public class LegacyBackendNotificationHandler extends Verticle implements Handler<Message<JsonObject>> {

    // --- private static class attribute(s). ---

    private static IEQ3Logger logger = EQ3LoggerFactory.getLogger(LegacyBackendNotificationHandler.class);
    // --- private instance attribute(s). ---

    private ConcurrentSharedMap<String, LegacyBackendClient> backendClients;

    /**
     * When true, status data carrying more than one parameter is sent as a single multicall
     * instead of one event call per parameter; set in start() and defaults to true.
     */
    private boolean multicallEnabled;


    @Override
    public void start() {

        super.start();

        final JsonObject config = container.config();
        // A missing "multicallEnabled" key in the config turns batching on.
        multicallEnabled = config.getBoolean("multicallEnabled", true);
        // The map is looked up on each message rather than copied, so clients that other code adds
        // to or removes from it are seen on the next message.
        backendClients = vertx.sharedData().getMap("legacy.clients");
        // Registered last, after both fields are set, so handle() never runs with a null map or an
        // unread flag.
        vertx.eventBus().registerHandler("QUEUE_LEGACY_BACKEND_NOTIFICATION", this);
    }

    @Override
    public void stop() {
        // Unregisters the same instance that start() registered.
        vertx.eventBus().unregisterHandler("QUEUE_LEGACY_BACKEND_NOTIFICATION", this);
        super.stop();
    }

    /**
     * Checks the notification against push events to the backend client
     *
     * @param event
     */
    @Override
    public void handle(final Message<JsonObject> event) {
        // If NOTIFICATION_TYPE is absent while a client exists, the switch below on a null string
        // throws NullPointerException.
        String notificationType = event.body().getString("NOTIFICATION_TYPE");
        String interfaceID = event.body().getString("INTERFACE_ID");

        // An interface with no registered client yields null, and the whole message is ignored.
        LegacyBackendClient client = backendClients.get(interfaceID);
        // Read up front for the EXCLUDED, REINCLUDED and READY_FOR_UPDATE cases; the other cases
        // read their own fields from the body.
        JsonArray data = event.body().getArray("NOTIFICATION_DATA");
        if (client != null) {
            switch (notificationType) {
                case "BACKEND_NOTIFICATION":
                    handleBackendNotification(client,event.body());
                    break;
                case "SIMPLE_EVENT":
                    handleSimpleEvent(client, event.body());
                    break;
                case "INCLUDED":
                    // INCLUDED carries a single device id under "device.id" rather than a
                    // NOTIFICATION_DATA array.
                    handleInclude(client, event.body().getString("device.id"));
                    break;
                case "EXCLUDED":
                    handleExclude(client, data);
                    break;
                case "REINCLUDED":
                    handleReinclude(client, data);
                    break;
                case "READY_FOR_UPDATE":
                    handleFirmwareUpdateStatusChanged(client, data);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Handles the backend notifications
     *
     * @param client
     * @param notification
     */
    private void handleBackendNotification(final LegacyBackendClient client, final JsonObject notification) {
        // Decoded in two passes: a base DTO is initialised only to learn the notification type,
        // which supplies the concrete DTO that is then initialised from the same JSON; the casts
        // in the switch rely on that DTO matching its type.
        INotificationDTO notificationDTO = new BaseNotificationDTO();
        notificationDTO.init(notification);
        notificationDTO = notificationDTO.getNotificationType().getNotificationDTO();
        notificationDTO.init(notification);
        switch (notificationDTO.getNotificationType()) {
            case RECEIVED_STATUS_DATA:
                handleReceivedStatusData(client, (DeviceChannelValuesNotificationDTO) notificationDTO);
                break;
            case CENTRAL_DEVICE_COMMAND:
                handleCentralDeviceCommand(client, (CentralDeviceCommandNotificationDTO) notificationDTO);
                break;
            default:
                break;
        }
    }

    /**
     * Handles CentralDeviceCommands and pushes them to the client
     *
     * @param client
     * @param notificationDTO
     */
    private void handleCentralDeviceCommand(final LegacyBackendClient client,
                                            final CentralDeviceCommandNotificationDTO notificationDTO) {
        try {
            String valueKey;
            // Only the six long- and short-press command types are forwarded, mapped to PRESS_LONG
            // or PRESS_SHORT; any other type returns without contacting the client or changing its
            // retry count.
            switch (notificationDTO.getCentralDeviceCommandType()) {

                case LEVEL_COMMAND_LONG_PRESS:
                case UNCONDITIONAL_SWITCH_COMMAND_LONG_PRESS:
                case CONDITIONAL_SWITCH_COMMAND_LONG_PRESS:
                    valueKey = "PRESS_LONG";
                    break;

                case LEVEL_COMMAND_SHORT_PRESS:
                case UNCONDITIONAL_SWITCH_COMMAND_SHORT_PRESS:
                case CONDITIONAL_SWITCH_COMMAND_SHORT_PRESS:
                    valueKey = "PRESS_SHORT";
                    break;
                default:
                    return;
            }
            if (logger.isDebugEnabled()) {
                logger.debug("send centralcommand event(s) to interface: " + client.getInterfaceID() + " http URL: " + client.getHttpURL());
            }
            // Sent as one event on the channel address built from device id and channel index,
            // with the value TRUE.
            client.event(client.getInterfaceID(), DeviceUtil.getChannelAddress(notificationDTO.getDeviceId(), notificationDTO.getChannelIndex()), valueKey, Boolean.TRUE);
            client.resetRetryCount();
        } catch (RpcSerializationException e) {
            if (logger.isTraceEnabled()) {
                e.printStackTrace();
                logger.trace("Could not parse response data from interface: "
                        + client.getInterfaceID(), e);
            }
        } catch (RpcIOException e) {
            if (logger.isTraceEnabled()) {
                e.printStackTrace();
                logger.trace("Could not reach interface: "
                        + client.getInterfaceID(), e);
            }
            client.incRetryCount();
        }
    }

    /**
     * Handles received status data and pushes the data to the client
     *
     * @param client
     * @param notificationDTO
     */
    private void handleReceivedStatusData(final LegacyBackendClient client,
                                          final DeviceChannelValuesNotificationDTO notificationDTO) {
        // Used only for value conversion; if the id is not in the shared device map, null is
        // passed to convertParameterValue as is.
        IDevice device = (IDevice) vertx.sharedData().getMap("devicemanagement.hmip.devices").get(notificationDTO.getDeviceId());

        // Example: with multicall on and keys a, b and c, three event requests go out in one
        // multicall and a failure counts as one retry; with a single key, or with multicall off,
        // the else branch sends one event per key.
        if (multicallEnabled && notificationDTO.getDeviceParameterKeys().size() > 1) {
            // Sized to the key count, so index i fills every slot in iteration order.
            final RpcRequest[] eventRequests = new RpcRequest[notificationDTO.getDeviceParameterKeys().size()];
            final String address = DeviceUtil.getChannelAddress(notificationDTO.getDeviceId(), notificationDTO.getChannelIndex());
            int i = 0;
            for (String valueKey : notificationDTO.getDeviceParameterKeys()) {
                Object value = DeviceUtil.convertParameterValue(device, notificationDTO.getChannelIndex(), valueKey, notificationDTO.getDeviceParameter(valueKey), true, "VALUES");
                // Each request names the "event" method with the same arguments the single event()
                // path uses: interface id, channel address, key and converted value.
                eventRequests[i] = new RpcRequest(null, "event", client.getInterfaceID(), address, valueKey, value);
                i++;
            }
            try {
                if (logger.isDebugEnabled()) {
                    logger.debug("send event(s) to interface: " + client.getInterfaceID() + " http URL: " + client.getHttpURL());
                }
                // One round trip for all parameters, so success or failure applies to the batch as
                // a whole.
                client.multicall(eventRequests);
                client.resetRetryCount();
            } catch (RpcSerializationException e) {
                if (logger.isTraceEnabled()) {
                    logger.trace("Could not parse response data from interface: "
                            + client.getInterfaceID(), e);
                }
            } catch (RpcIOException e) {
                if (logger.isTraceEnabled()) {
                    logger.trace("Could not reach interface: "
                            + client.getInterfaceID(), e);
                }
                client.incRetryCount();
            }
        } else if (notificationDTO.getDeviceParameterKeys().size() > 0) {

            for (String valueKey : notificationDTO.getDeviceParameterKeys()) {
                // The try wraps each key, so one failing event does not stop later keys; with
                // three keys and the interface unreachable, the retry count rises by three.
                try {
                    if (logger.isDebugEnabled()) {
                        logger.debug("send event(s) to interface: " + client.getInterfaceID() + " http URL: " + client.getHttpURL());
                    }
                    Object value = DeviceUtil.convertParameterValue(device, notificationDTO.getChannelIndex(), valueKey, notificationDTO.getDeviceParameter(valueKey), true, "VALUES");
                    client.event(client.getInterfaceID(), DeviceUtil.getChannelAddress(notificationDTO.getDeviceId(), notificationDTO.getChannelIndex()), valueKey, value);
                    client.resetRetryCount();
                } catch (RpcSerializationException e) {
                    if (logger.isTraceEnabled()) {
                        e.printStackTrace();
                        logger.trace("Could not parse response data from interface: "
                                + client.getInterfaceID(), e);
                    }
                } catch (RpcIOException e) {
                    if (logger.isTraceEnabled()) {
                        e.printStackTrace();
                        logger.trace("Could not reach interface: "
                                + client.getInterfaceID(), e);
                    }
                    client.incRetryCount();
                }
            }
        }
    }

    /**
     * Handles SimpleEvents and pushes them to the client
     *
     * @param client
     * @param notification
     */
    private void handleSimpleEvent(final LegacyBackendClient client, final JsonObject notification) {
        try {
            if (logger.isDebugEnabled()) {
                logger.debug("send event(s) to interface: " + client.getInterfaceID() + " http URL: " + client.getHttpURL());
            }
            // Unlike status data, the address is taken verbatim from "device.id" and the value is
            // forwarded without conversion.
            final String deviceAddress = notification.getString("device.id");
            final String valueKey = notification.getString("device.parameter.name");
            final Object value = notification.getValue("device.parameter.value");
            client.event(client.getInterfaceID(), deviceAddress, valueKey, value);
            client.resetRetryCount();
        } catch (RpcSerializationException e) {
            if (logger.isTraceEnabled()) {
                e.printStackTrace();
                logger.trace("Could not parse response data from interface: "
                        + client.getInterfaceID(), e);
            }
        } catch (RpcIOException e) {
            if (logger.isTraceEnabled()) {
                e.printStackTrace();
                logger.trace("Could not reach interface: "
                        + client.getInterfaceID(), e);
            }
            client.incRetryCount();
        }
    }


    /**
     * Handles includes and pushes them to the client
     *
     * @param client
     * @param deviceId
     */
    private void handleInclude(final LegacyBackendClient client, final String deviceId) {
        try {
            // If the id is unknown, DeviceNotFoundException skips the client call and leaves the
            // retry count unchanged.
            final List<DeviceDescription> newDevicesAndChannels = DeviceUtil.getDeviceDescriptionsByID(deviceId, vertx);
            DeviceDescription[] devicesArray = new DeviceDescription[newDevicesAndChannels.size()];
            // toArray with a presized array fills and returns that same array.
            devicesArray = newDevicesAndChannels.toArray(devicesArray);
            client.newDevices(client.getInterfaceID(), devicesArray);
            client.resetRetryCount();
        } catch (RpcSerializationException e) {
            if (logger.isTraceEnabled()) {

                logger.trace("Could not parse data from interface: "
                        + client.getInterfaceID(), e);
            }
        } catch (RpcIOException e) {
            if (logger.isTraceEnabled()) {
                logger.trace("Could not reach interface: "
                        + client.getInterfaceID(), e);
            }
            client.incRetryCount();
        } catch (DeviceNotFoundException e) {
            // Only logged; the client was not contacted, so its retry count stays as it was.
            logger.debug("The new included device is again unknown", e);
        }

    }

    /**
     * Handles excludes and pushes them to the client
     *
     * @param client
     * @param data
     */
    private void handleExclude(final LegacyBackendClient client, final JsonArray data) {
        // Each NOTIFICATION_DATA element becomes its toString() form; a missing array makes data
        // null and size() throws before any call is made.
        final String deviceIds[] = new String[data.size()];
        for (int i = 0; i < deviceIds.length; i++) {
            deviceIds[i] = data.get(i).toString();
        }
        try {
            // All ids go in one deleteDevices call, so the retry count changes at most once per
            // message.
            client.deleteDevices(client.getInterfaceID(), deviceIds);
            client.resetRetryCount();
        } catch (RpcSerializationException e) {
            // Unlike the other handlers, these trace calls are not guarded by isTraceEnabled, so
            // the message string is built even when trace is off.
            logger.trace("Could not parse data from interface: "
                    + client.getInterfaceID(), e);
        } catch (RpcIOException e) {
            logger.trace("Could not reach interface: "
                    + client.getInterfaceID(), e);
            client.incRetryCount();
        }
    }

    /**
     * Handles reincludes(the former reincluded devices have been excluded and now reincluded) and pushes them to the client
     *
     * @param client
     * @param data
     */
    private void handleReinclude(final LegacyBackendClient client, final JsonArray data) {
        final String[] devices = new String[data.size()];
        for (int i = 0; i < devices.length; i++) {
            devices[i] = data.get(i).toString();
        }
        try {
            // The whole id list goes in one readdedDevice call, the same way exclusion sends its
            // list.
            client.readdedDevice(client.getInterfaceID(), devices);
            client.resetRetryCount();
        } catch (RpcSerializationException e) {
            if (logger.isTraceEnabled()) {
                logger.trace("Could not parse data from interface: "
                        + client.getInterfaceID(), e);
            }
        } catch (RpcIOException e) {
            if (logger.isTraceEnabled()) {
                logger.trace("Could not reach interface: "
                        + client.getInterfaceID(), e);
            }
            client.incRetryCount();
        }
    }

    /**
     * Handles FirmwareUpdateStatusChanges and pushes them to the client
     *
     * @param client
     * @param deviceIds
     */
    private void handleFirmwareUpdateStatusChanged(final LegacyBackendClient client, final JsonArray deviceIds) {
        // Unlike EXCLUDED and REINCLUDED, elements here must be JSON objects with a "device.id"
        // field; any other element makes the cast throw ClassCastException, which is not caught
        // and stops the loop.
        for (Object jsonObj : deviceIds) {
            JsonObject obj = (JsonObject) jsonObj;
            String id = obj.getString("device.id");
            try {
                // Status 1 is sent for each device in its own call and try, so a failure on one
                // device does not block the rest.
                client.firmwareUpdateStatusChanged(client.getInterfaceID(), id, 1);
                client.resetRetryCount();
            } catch (RpcSerializationException e) {
                if (logger.isTraceEnabled()) {
                    logger.trace("Could not parse data from interface: "
                            + client.getInterfaceID(), e);
                }
            } catch (RpcIOException e) {
                if (logger.isTraceEnabled()) {
                    logger.trace("Could not reach interface: "
                            + client.getInterfaceID(), e);
                }
                client.incRetryCount();
            }
        }

    }
}
