/*
 * Receives backend commands over the event bus and routes each one, by the category of its command
 * type, to one of three subcommand handlers built in start. Every message is decoded twice: first
 * as a base command, only to learn its type, then into the command object that type supplies,
 * which carries the type-specific fields. Access point and device commands first resolve their
 * access point through getAccessPoint. An unknown or null ID publishes UNKNOWN_ACCESS_POINT and
 * drops the command. Every handler call gets the command's caller ID and request ID along with its
 * arguments.
 */
package de.eq3.cbcs.server.core.vertx;

import de.eq3.cbcs.devicemanagement.InclusionMode;
import de.eq3.cbcs.server.core.devicemanagement.ShareableHMIPAccessPoint;
import de.eq3.cbcs.server.core.vertx.backendhandler.AccessPointSubcommandHandler;
import de.eq3.cbcs.server.core.vertx.backendhandler.CommonSubcommandHandler;
import de.eq3.cbcs.server.core.vertx.backendhandler.DeviceSubcommandHandler;
import de.eq3.cbcs.util.EQ3LoggerFactory;
import de.eq3.cbcs.util.IEQ3Logger;
import de.eq3.cbcs.vertx.contract.WaitForCondition;
import de.eq3.cbcs.vertx.eventbus.dto.command.AccessPointBlackListCommandDTO;
import de.eq3.cbcs.vertx.eventbus.dto.command.AccessPointCommandDTO;
import de.eq3.cbcs.vertx.eventbus.dto.command.AccessPointExchangeCommandDTO;
import de.eq3.cbcs.vertx.eventbus.dto.command.BackendCommandType;
import de.eq3.cbcs.vertx.eventbus.dto.command.BaseCommandDTO;
import de.eq3.cbcs.vertx.eventbus.dto.command.DeviceChannelCommandDTO;
import de.eq3.cbcs.vertx.eventbus.dto.command.DeviceCommandDTO;
import de.eq3.cbcs.vertx.eventbus.dto.command.DeviceDescriptionCommandDTO;
import de.eq3.cbcs.vertx.eventbus.dto.command.DeviceExclusionCommandDTO;
import de.eq3.cbcs.vertx.eventbus.dto.command.DeviceInclusionWithKeyCommandDTO;
import de.eq3.cbcs.vertx.eventbus.dto.command.DeviceTypeCommandDTO;
import de.eq3.cbcs.vertx.eventbus.dto.command.ICommandDTO;
import de.eq3.cbcs.vertx.eventbus.dto.notification.AccessPointNotificationDTO;
import de.eq3.cbcs.vertx.eventbus.dto.notification.BackendNotificationType;

import org.vertx.java.core.Handler;
import org.vertx.java.core.eventbus.Message;
import org.vertx.java.core.json.JsonObject;
import org.vertx.java.core.shareddata.ConcurrentSharedMap;
import org.vertx.java.platform.Verticle;

/**
 * Takes the backend's commands on "backend.command.hmip" and hands each, by its category, to the
 * subcommand handler that carries it out.
 */
@WaitForCondition("persistent.data.loaded")
public class BackendCommandWorker extends Verticle implements Handler<Message<JsonObject>> {

    private static final IEQ3Logger logger = EQ3LoggerFactory.getLogger(BackendCommandWorker.class);

    /**
     * Set once in start and read by handle; they are null until start has run.
     */
    private CommonSubcommandHandler commonHandler;
    private AccessPointSubcommandHandler accessPointHandler;
    private DeviceSubcommandHandler deviceHandler;

    @Override
    public void start() {
        // The handlers are created before the registration on the last line of start, so no
        // message can reach handle while they are still null.
        commonHandler = new CommonSubcommandHandler(vertx);
        accessPointHandler = new AccessPointSubcommandHandler(vertx);
        deviceHandler = new DeviceSubcommandHandler(vertx);
        vertx.eventBus().registerHandler("backend.command.hmip", this);
    }

    @Override
    public void handle(Message<JsonObject> message) {
        // This decode reads only the type and caller ID; the fields specific to a type are read by
        // the second init below from the same body.
        BaseCommandDTO base = new BaseCommandDTO();
        base.init(message.body());
        ICommandDTO command = base.getCommandType().getCommandDTO();
        command.init(message.body());
        // The casts in the access point and device branches assume that every command type of
        // those categories supplies an AccessPointCommandDTO or a DeviceCommandDTO; any other
        // object makes the cast throw.
        switch (base.getCommandType().getCategory()) {
        case BackendCommandType.BACKEND_COMMAND_CATEGORY_COMMON:
            handleCommonCommand(command);
            break;
        case BackendCommandType.BACKEND_COMMAND_CATEGORY_ACCESS_POINT:
            handleAccessPointCommand((AccessPointCommandDTO) command);
            break;
        case BackendCommandType.BACKEND_COMMAND_CATEGORY_DEVICE:
            handleDeviceCommand((DeviceCommandDTO) command);
            break;
        // A category with no branch is only logged; no notification goes back to the caller.
        default:
            logger.warn("Command {} from {} is not handled", base.getCommandType(), base.getCallerId());
            break;
        }
    }

    /**
     * Common commands need no access point, so none is looked up. Types not listed in the switch
     * are ignored without a log entry.
     */
    private void handleCommonCommand(ICommandDTO command) {
        String callerID = command.getCallerId();
        int requestID = command.getRequestId();
        switch (command.getCommandType()) {
        case FIRMWARE_UPDATE_LOAD_ALL:
            commonHandler.handleFirmwareUpdateLoadAll(callerID, requestID);
            break;
        case FIRMWARE_UPDATE_LOAD_TYPE:
            commonHandler.handleFirmwareUpdateLoadType(callerID, requestID, ((DeviceTypeCommandDTO) command).getDeviceTypeId());
            break;
        case FIRMWARE_UPDATE_LOAD_TYPES:
            commonHandler.handleFirmwareUpdateLoadTypes(callerID, requestID, ((DeviceDescriptionCommandDTO) command).getDeviceDescriptionId());
            break;
        case LIST_ACCESSPOINTS:
            commonHandler.handleGetAccessPointList(callerID, requestID);
            break;
        default:
            break;
        }
    }

    private void handleAccessPointCommand(AccessPointCommandDTO command) {
        String callerID = command.getCallerId();
        int requestID = command.getRequestId();
        // The lookup runs before the switch. An unknown ID therefore gets UNKNOWN_ACCESS_POINT
        // even for a command type the switch would ignore.
        ShareableHMIPAccessPoint accessPoint = getAccessPoint(command.getAccessPointId(), command);
        if (accessPoint == null) {
            return;
        }
        switch (command.getCommandType()) {
        case LIST_DEVICES:
            accessPointHandler.handleListDevicesCommand(callerID, requestID, accessPoint);
            break;
        case INCLUSION_ALL:
            accessPointHandler.handleSetInclusionModeCommand(callerID, requestID, accessPoint, InclusionMode.MODE_ALL);
            break;
        case INCLUSION_STOP:
            accessPointHandler.handleSetInclusionModeCommand(callerID, requestID, accessPoint, InclusionMode.MODE_OFF);
            break;
        case INCLUSION_ONE:
            // This cast requires the command object of INCLUSION_ONE to be a DeviceCommandDTO as
            // well as an AccessPointCommandDTO.
            accessPointHandler.handleInclusionWhitelistCommand(callerID, requestID, accessPoint, ((DeviceCommandDTO) command).getDeviceId());
            break;
        case INCLUSION_ONE_WITH_KEY:
            DeviceInclusionWithKeyCommandDTO withKey = (DeviceInclusionWithKeyCommandDTO) command;
            // The key variant calls an overload of the same whitelist method that also takes the
            // device key.
            accessPointHandler.handleInclusionWhitelistCommand(callerID, requestID, accessPoint, withKey.getDeviceId(), withKey.getDeviceKey());
            break;
        case COPROCESSOR_FACTORY_RESET:
            accessPointHandler.handleCoprocessorFactoryResetCommand(callerID, requestID, accessPoint);
            break;
        case COPROCESSOR_GET_DUTY_CYCLE:
            accessPointHandler.handleCoprocessorGetDutyCycleCommand(callerID, requestID, accessPoint);
            break;
        case COPROCESSOR_GET_DEFAULT_IP:
            accessPointHandler.handleCoprocessorGetDefaultIpCommand(callerID, requestID, accessPoint);
            break;
        case COPROCESSOR_READD_LINKPARTNER:
            accessPointHandler.handleCoprocessorReaddLinkPartnerCommand(callerID, requestID, accessPoint);
            break;
        case ACCESSPOINT_EXCHANGE_INIT:
            // An exchange needs both access points. A second lookup for the new ID publishes its
            // own UNKNOWN_ACCESS_POINT with the same caller and request ID, and the exchange is
            // then skipped.
            ShareableHMIPAccessPoint newAccessPoint = getAccessPoint(((AccessPointExchangeCommandDTO) command).getNewAccessPointId(), command);
            if (newAccessPoint != null) {
                accessPointHandler.handleAccessPointExchangeCommand(callerID, requestID, accessPoint, newAccessPoint);
            }
            break;
        case ACCESSPOINT_BLACKLIST_ADD:
            accessPointHandler.handleBlackListAddCommand(callerID, requestID, accessPoint, ((AccessPointBlackListCommandDTO) command).getReasonParameter());
            break;
        case ACCESSPOINT_BLACKLIST_REMOVE:
            accessPointHandler.handleBlackListRemoveCommand(callerID, requestID, accessPoint);
            break;
        default:
            break;
        }
    }

    /**
     * Device commands resolve their access point the same way as access point commands, then pass
     * the device ID on unchanged.
     */
    private void handleDeviceCommand(DeviceCommandDTO command) {
        ShareableHMIPAccessPoint accessPoint = getAccessPoint(command.getAccessPointId(), command);
        if (accessPoint == null) {
            return;
        }
        switch (command.getCommandType()) {
        case DEVICE_EXCLUDE:
            // The flag from the exclusion command is passed through unchanged; how it is used is
            // up to the device handler.
            deviceHandler.handleDeviceExcludeCommand(command.getCallerId(), command.getRequestId(), accessPoint, command.getDeviceId(),
                    ((DeviceExclusionCommandDTO) command).isSendRequest());
            break;
        case DEVICE_CONFIG_GET:
            deviceHandler.handleConfigGetCommand(command.getCallerId(), command.getRequestId(), accessPoint, command.getDeviceId(),
                    ((DeviceChannelCommandDTO) command).getChannelIndex());
            break;
        case DEVICE_DO_UPDATE:
            deviceHandler.handleDoUpdateCommand(command.getCallerId(), command.getRequestId(), accessPoint, command.getDeviceId());
            break;
        case ROUTING_TABLE_ASK:
            deviceHandler.handleRoutingTableAskCommand(command.getCallerId(), command.getRequestId(), accessPoint, command.getDeviceId());
            break;
        // Unlike the access point switch, unknown device command types are logged.
        default:
            logger.warn("Command {} from {} is not handled", command.getCommandType(), command.getCallerId());
            break;
        }
    }

    /**
     * The access point of that ID; an unknown one is answered with UNKNOWN_ACCESS_POINT.
     */
    private ShareableHMIPAccessPoint getAccessPoint(String accessPointID, ICommandDTO command) {
        // This shared map is keyed by access point ID and is visible to every verticle of this
        // Vert.x instance.
        ConcurrentSharedMap<String, ShareableHMIPAccessPoint> accessPoints = vertx.sharedData().getMap("devicemanagement.hmip.accesspoints");
        // A null ID is treated as unknown without consulting the map.
        ShareableHMIPAccessPoint accessPoint = accessPointID == null ? null : accessPoints.get(accessPointID);
        if (accessPoint == null) {
            // The notification is published, not sent. It carries the requested ID, which may be
            // null, with the command's caller and request ID, so the reply can be matched to the
            // request.
            vertx.eventBus().publish("backend.notification.hmip", new AccessPointNotificationDTO(accessPointID, command.getCallerId(),
                    command.getRequestId(), BackendNotificationType.UNKNOWN_ACCESS_POINT).toJson());
        }
        // A null return tells both callers to stop handling the command.
        return accessPoint;
    }
}
