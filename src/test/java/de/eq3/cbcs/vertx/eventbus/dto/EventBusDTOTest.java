/*
 * Checks that event bus messages built from command, notification and persistence objects can be
 * decoded again, and how enum types map wire values back to constants. Each decode takes two
 * steps: a base object reads the shared JSON to find the message type, that type supplies the
 * matching object, and the same JSON is then read into that object. The enum checks cover exact
 * wire strings, numbers with no constant, and null.
 */
package de.eq3.cbcs.vertx.eventbus.dto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import de.eq3.cbcs.server.core.vertx.dto.fwloader.FirmwareLoaderCommandType;
import de.eq3.cbcs.server.core.vertx.dto.otau.command.OTAUCommandType;
import de.eq3.cbcs.server.core.vertx.dto.persistence.IPersistenceCommandDTO;
import de.eq3.cbcs.server.core.vertx.dto.persistence.PersistenceBaseCommandDTO;
import de.eq3.cbcs.server.core.vertx.dto.persistence.PersistenceCommandType;
import de.eq3.cbcs.server.core.vertx.dto.persistence.PersistenceDeviceCommandDTO;
import de.eq3.cbcs.vertx.eventbus.dto.command.BackendCommandType;
import de.eq3.cbcs.vertx.eventbus.dto.command.BaseCommandDTO;
import de.eq3.cbcs.vertx.eventbus.dto.command.DeviceChannelValuesCommandDTO;
import de.eq3.cbcs.vertx.eventbus.dto.command.ICommandDTO;
import de.eq3.cbcs.vertx.eventbus.dto.notification.AccessPointDevicesNotificationDTO;
import de.eq3.cbcs.vertx.eventbus.dto.notification.BackendNotificationType;
import de.eq3.cbcs.vertx.eventbus.dto.notification.BaseNotificationDTO;
import de.eq3.cbcs.vertx.eventbus.dto.notification.CentralDeviceCommandType;
import de.eq3.cbcs.vertx.eventbus.dto.notification.INotificationDTO;
import de.eq3.cbcs.vertx.eventbus.dto.objects.DeviceDTO;
import de.eq3.cbcs.vertx.eventbus.dto.objects.DeviceDescDTO;
import de.eq3.cbcs.vertx.eventbus.dto.objects.DeviceTypeDTO;

import java.util.Collections;

import org.junit.Test;
import org.vertx.java.core.json.JsonObject;

public class EventBusDTOTest {

    @Test
    public void aCommandAndANotificationSurviveTheEventBusTrip() {
        // The channel values command is turned into JSON, and the steps that follow recover it
        // from that JSON alone.
        JsonObject sent = new DeviceChannelValuesCommandDTO("AP1", "DEV1", 1, "backend", 7, BackendCommandType.DEVICE_CONFIG_SET,
                Collections.<String, Object>singletonMap("CYCLIC_INFO_MSG_DIS", 21)).toJson();
        // The envelope only learns the command type; the concrete command comes from that type and
        // needs its own init on the same JSON.
        BaseCommandDTO envelope = new BaseCommandDTO();
        envelope.init(sent);
        ICommandDTO command = envelope.getCommandType().getCommandDTO();
        command.init(sent);
        DeviceChannelValuesCommandDTO values = (DeviceChannelValuesCommandDTO) command;
        assertEquals("DEV1", values.getDeviceId());
        assertEquals(1, values.getChannelIndex());
        assertEquals(21, values.getDeviceParameter("CYCLIC_INFO_MSG_DIS"));
        assertEquals(7, command.getRequestId());

        // Current and available versions differ, so the later check can tell the available version
        // from the current one.
        DeviceDTO device = new DeviceDTO("DEV1", new DeviceTypeDTO("HmIP-PS", 0x0101, 1, true, ""), new DeviceDescDTO("PS", "SWITCH", "Switch actuator", 1), 0x010203, 0x010300, "INCLUDED", "UP_TO_DATE");
        JsonObject published = new AccessPointDevicesNotificationDTO("AP1", "backend", 7, BackendNotificationType.RESPONSE_DEVICE_LIST, device).toJson();
        BaseNotificationDTO header = new BaseNotificationDTO();
        header.init(published);
        INotificationDTO notification = header.getNotificationType().getNotificationDTO();
        notification.init(published);
        // The notification carries a collection of devices; the test reads only the first.
        DeviceDTO received = ((AccessPointDevicesNotificationDTO) notification).getDeviceDTOs().iterator().next();
        assertEquals("DEV1", received.getDeviceId());
        assertEquals(0x010300, received.getAvailableFirmwareVersion());
        assertEquals("INCLUDED", received.getInclusionState());
        assertEquals(0x0101, received.getTypeDTO().getId());

        // Removing the version field from the description object shows that a device still parses
        // and keeps its description without it.
        JsonObject withoutVersion = device.toJson();
        withoutVersion.getObject("device.descr").removeField("version");
        DeviceDTO parsed = new DeviceDTO();
        parsed.init(withoutVersion);
        assertEquals("Switch actuator", parsed.getDescDTO().getDescription());
    }

    @Test
    public void enumWireFormsFindTheirConstantOrNothing() {
        // The wire value is matched exactly as written, so this string maps to the duty cycle
        // constant, while the spelling in the next check does not match and falls back to UNKNOWN.
        assertSame(BackendCommandType.COPROCESSOR_GET_DUTY_CYCLE, BackendCommandType.getByValue("accesspoint.coprocessor.dutycylce"));
        assertSame(BackendCommandType.UNKNOWN, BackendCommandType.getByValue("accesspoint.coprocessor.dutycycle"));
        // Numeric lookups also fall back to UNKNOWN for a value that has no constant.
        assertSame(BackendNotificationType.UNKNOWN, BackendNotificationType.getByValue(-5));
        // Every firmware loader constant must be found again from its own toString form, so
        // toString and getByValue have to stay in step.
        for (FirmwareLoaderCommandType type : FirmwareLoaderCommandType.values()) {
            assertSame(type, FirmwareLoaderCommandType.getByValue(type.toString()));
        }
        assertSame(OTAUCommandType.FIRMWARE_UPDATE_COMMAND_START_UPDATE, OTAUCommandType.getByValue(OTAUCommandType.FIRMWARE_UPDATE_COMMAND_START_UPDATE.toString()));
        // These lookups return null for null input or for an unknown value, rather than an UNKNOWN
        // constant.
        assertNull(FirmwareLoaderCommandType.getByValue(null));
        assertNull(CentralDeviceCommandType.getByValue(0));
    }

    @Test
    public void thePersistenceCommandTravelsUnderSubsystemCommand() {
        JsonObject json = new PersistenceDeviceCommandDTO(PersistenceCommandType.PERSISTENCE_COMMAND_SAVE_DEVICE, "DEV1").toJson();
        // The persistence command writes its type under the subsystem command key with the value
        // device.save.
        assertEquals("device.save", json.getString("subsystem.command"));
        PersistenceBaseCommandDTO base = new PersistenceBaseCommandDTO();
        // Decoded in the same two steps as the backend command.
        base.init(json);
        IPersistenceCommandDTO command = base.getCommandType().getCommandDTO();
        command.init(json);
        assertEquals("DEV1", ((PersistenceDeviceCommandDTO) command).getDeviceId());
    }
}
