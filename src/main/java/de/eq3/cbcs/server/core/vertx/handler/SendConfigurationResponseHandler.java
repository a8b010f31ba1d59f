/*
 * Builds one transaction that writes configuration values to one channel of a device and queues it
 * on the access point's transaction manager. sendConfiguration encodes the parameters into an
 * HMIP_APP_CONFIGURATION frame. It then lists tasks that save the same values through persistence,
 * update the cyclic timeout from them and notify that the device's pending configuration changed.
 * The transaction carries the caller and response id and the single device. The RF output worker
 * is started only when addTransaction returns true.
 */
package de.eq3.cbcs.server.core.vertx.handler;

import de.eq3.cbcs.devicemanagement.HMIPDevice;
import de.eq3.cbcs.devicemanagement.IDevice;
import de.eq3.cbcs.devicemanagement.Transaction;
import de.eq3.cbcs.devicemanagement.TransactionPriority;
import de.eq3.cbcs.hmipcommand.DevicePersistenceCommand;
import de.eq3.cbcs.hmipcommand.SendFrameCommand;
import de.eq3.cbcs.protocol.hmip.HomeMaticIPFrame;
import de.eq3.cbcs.protocol.hmip.HomeMaticIPFrameHeader;
import de.eq3.cbcs.protocol.hmip.HomeMaticIPFrameType;
import de.eq3.cbcs.server.core.devicemanagement.CyclicTimeoutUpdateCommand;
import de.eq3.cbcs.server.core.devicemanagement.NotifyDeviceConfigurationPendingChangedCommand;
import de.eq3.cbcs.server.core.devicemanagement.ShareableHMIPAccessPoint;
import de.eq3.cbcs.server.core.vertx.dto.StartWorkerDTO;
import de.eq3.cbcs.server.core.vertx.dto.persistence.PersistenceCommandType;
import de.eq3.cbcs.server.core.vertx.dto.persistence.PersistenceDeviceChannelValuesCommandDTO;
import de.eq3.cbcs.util.core.ByteArrayUtils;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.vertx.java.core.Vertx;

/**
 * Sends configuration values to a channel of a device: the configuration frame (payload: the
 * channel, then "KEY=VALUE" pairs joined by ';'), then the values are stored, the watchdog
 * interval follows them and the device's pending state is announced.
 */
public class SendConfigurationResponseHandler {

    private final Vertx vertx;
    private final ShareableHMIPAccessPoint accessPoint;
    /**
     * Cast to HMIPDevice when the frame task is built, so it must be one.
     */
    private final IDevice device;
    private final String callerID;
    private final int responseID;
    private final int channelIndex;
    /**
     * The same map feeds the frame text, the persistence save and the timeout update; its
     * iteration order sets the pair order in the frame.
     */
    private final Map<String, Object> parameters;

    public SendConfigurationResponseHandler(Vertx vertx, ShareableHMIPAccessPoint accessPoint, IDevice device, String callerID, int responseID,
            int channelIndex, Map<String, Object> parameters) {
        this.vertx = vertx;
        this.accessPoint = accessPoint;
        this.device = device;
        this.callerID = callerID;
        this.responseID = responseID;
        this.channelIndex = channelIndex;
        this.parameters = parameters;
    }

    public void sendConfiguration() {
        StringBuilder values = new StringBuilder();
        for (Map.Entry<String, Object> parameter : parameters.entrySet()) {
            // The separator goes before every pair but the first. For entries A=1 and B=2 the text
            // is "A=1;B=2". Values go in through their string form, a null value as "null", and an
            // empty map gives an empty text.
            values.append(values.length() == 0 ? "" : ";").append(parameter.getKey()).append('=').append(parameter.getValue());
        }
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        // write(int) keeps only the low eight bits, so the channel takes one byte and indices must
        // lie in 0..255; 256 would be written as 0.
        payload.write(channelIndex);
        // The UTF-8 text directly follows the channel byte, with no length field or terminator.
        payload.writeBytes(values.toString().getBytes(StandardCharsets.UTF_8));
        HomeMaticIPFrame frame = new HomeMaticIPFrame(HomeMaticIPFrameType.HMIP_APP_CONFIGURATION,
                new HomeMaticIPFrameHeader(new byte[3], ByteArrayUtils.getBytes(device.getAddress()), new byte[3]), payload.toByteArray());
        List<Object> tasks = new ArrayList<>();
        // Tasks are listed as send, save, timeout update, notify; the frame task uses the device's
        // listener mode.
        tasks.add(new SendFrameCommand(frame, true, ((HMIPDevice) device).getListenerMode()));
        tasks.add(new DevicePersistenceCommand(new PersistenceDeviceChannelValuesCommandDTO(PersistenceCommandType.PERSISTENCE_COMMAND_SAVE_DEVICE_CONFIGURATION,
                device.getID(), channelIndex, parameters).toJson().toMap()));
        tasks.add(new CyclicTimeoutUpdateCommand(vertx, device.getID(), channelIndex, parameters));
        tasks.add(new NotifyDeviceConfigurationPendingChangedCommand(vertx, device));
        if (accessPoint.getTransactionManager().addTransaction(new Transaction(tasks, TransactionPriority.AS_SOON_AS_POSSIBLE, callerID, responseID,
                Collections.singletonList(device)))) {
            // No worker is started when addTransaction returns false.
            vertx.eventBus().send("rf.out.hmip", new StartWorkerDTO(accessPoint.getID()).toJson());
        }
    }
}
