/*
 * Each message on rf.out.hmip names an access point. handle asks that access point's transaction
 * manager for the next task, arms a timeout timer and then carries the task out. Object model
 * commands run in place, and persistence commands go to the persistence worker. Disconnects go
 * straight to the comm adapter. All other tasks become one-line text commands sent through the
 * access point's adapter from the shared adapter map. Outcomes decided here are handed to the
 * response listener through answer, under the current transaction ID.
 */
package de.eq3.cbcs.server.core.vertx;

import de.eq3.cbcs.devicemanagement.TransactionManager;
import de.eq3.cbcs.hmipcommand.AbstractObjectModelCommand;
import de.eq3.cbcs.hmipcommand.AccessPointCoprocessorFactoryResetCommand;
import de.eq3.cbcs.hmipcommand.AccessPointCoprocessorGetDefaultIpCommand;
import de.eq3.cbcs.hmipcommand.AccessPointCoprocessorGetDutyCycleCommand;
import de.eq3.cbcs.hmipcommand.AccessPointDisconnectCommand;
import de.eq3.cbcs.hmipcommand.AddLinkPartnerCommand;
import de.eq3.cbcs.hmipcommand.DevicePersistenceCommand;
import de.eq3.cbcs.hmipcommand.GetInclusionDataCommand;
import de.eq3.cbcs.hmipcommand.ICommand;
import de.eq3.cbcs.hmipcommand.SendFrameCommand;
import de.eq3.cbcs.hmipcommand.SendFrameOnOtauIntervalCommand;
import de.eq3.cbcs.lib.hmiptrxcommadapter.HMIPTRXCommAdapter;
import de.eq3.cbcs.lib.hmiptrxcommadapter.HMIPTRXCommAdapterResponse;
import de.eq3.cbcs.lib.hmiptrxcommadapter.HMIPTRXResponseType;
import de.eq3.cbcs.server.core.devicemanagement.ShareableHMIPAccessPoint;
import de.eq3.cbcs.server.core.internal.HMIPAdapterResponseListener;
import de.eq3.cbcs.server.core.vertx.dto.StartWorkerDTO;
import de.eq3.cbcs.server.core.vertx.handler.TransactionTimeoutHandler;
import de.eq3.cbcs.util.core.ByteArrayUtils;
import de.eq3.cbcs.vertx.contract.WaitForCondition;

import org.vertx.java.core.Handler;
import org.vertx.java.core.eventbus.Message;
import org.vertx.java.core.json.JsonObject;
import org.vertx.java.core.shareddata.ConcurrentSharedMap;
import org.vertx.java.platform.Verticle;

/**
 * Runs the transactions of an access point when "rf.out.hmip" names it: it takes the task that
 * is due and carries it out, radio and coprocessor commands through the access point's comm
 * adapter under the transaction ID, the others here. Each task's outcome goes to the adapter
 * response listener, which finishes, retries or fails it and asks for the next run.
 */
@WaitForCondition("persistent.data.loaded")
public class RFOutWorker extends Verticle implements Handler<Message<JsonObject>> {

    /** How long a task may take before its transaction ends with TIMEOUT. */
    private static final long TASK_TIMEOUT = 10000;

    /**
     * Created in start; it receives the outcomes of the tasks that are finished here rather than
     * by the adapter.
     */
    private HMIPAdapterResponseListener responseListener;

    @Override
    public void start() {
        responseListener = new HMIPAdapterResponseListener(vertx);
        vertx.eventBus().registerHandler("rf.out.hmip", this);
    }

    @Override
    public void handle(Message<JsonObject> message) {
        StartWorkerDTO start = new StartWorkerDTO();
        start.init(message.body());
        ConcurrentSharedMap<String, ShareableHMIPAccessPoint> accessPoints = vertx.sharedData().getMap("devicemanagement.hmip.accesspoints");
        ShareableHMIPAccessPoint accessPoint = accessPoints.get(start.getAccessPointId());
        // An unknown access point ID is dropped without any response.
        if (accessPoint == null) {
            return;
        }
        TransactionManager transactionManager = accessPoint.getTransactionManager();
        Object task = transactionManager.startNextTask();
        if (task == null) {
            // When both are null there is nothing to run, and the message is dropped without a
            // response.
            if (transactionManager.getCurrentTransaction() != null && transactionManager.getCurrentTask() == null) {
                // a transaction without tasks is done at once
                answer(accessPoint, HMIPTRXResponseType.ACK, null);
            }
            return;
        }
        // The timer ID is stored before the task runs, so it is already set when an immediate ACK
        // from carryOut is processed. If nothing ends the task within 10000 ms,
        // TransactionTimeoutHandler fires.
        transactionManager.setTimerID(vertx.setTimer(TASK_TIMEOUT, new TransactionTimeoutHandler(accessPoint, vertx, (ICommand) task)));
        carryOut(accessPoint, task);
    }

    private void carryOut(final ShareableHMIPAccessPoint accessPoint, Object task) {
        // These two task kinds are checked before the adapter lookup because they need no adapter,
        // so they succeed even when the access point has none.
        if (task instanceof AbstractObjectModelCommand) {
            ((AbstractObjectModelCommand) task).executeCommand();
            answer(accessPoint, HMIPTRXResponseType.ACK, null);
            return;
        }
        if (task instanceof DevicePersistenceCommand) {
            // ACK is given once the persistence worker replies, whatever the reply holds. Without
            // a reply, only the timeout ends the task.
            vertx.eventBus().send("persistence.hmip", new JsonObject(((DevicePersistenceCommand) task).getCommand()), new Handler<Message<JsonObject>>() {
                @Override
                public void handle(Message<JsonObject> reply) {
                    answer(accessPoint, HMIPTRXResponseType.ACK, null);
                }
            });
            return;
        }
        ConcurrentSharedMap<String, HMIPTRXCommAdapter> adapters = vertx.sharedData().getMap("localserver.hmip.trx.comm.adapter");
        HMIPTRXCommAdapter adapter = adapters.get(accessPoint.getID());
        // Without a comm adapter for this access point, the task ends with NAK.
        if (adapter == null) {
            answer(accessPoint, HMIPTRXResponseType.NAK, null);
            return;
        }
        if (task instanceof AccessPointDisconnectCommand) {
            adapter.disconnect();
            answer(accessPoint, HMIPTRXResponseType.ACK, null);
            return;
        }
        // Nothing is answered here; the result arrives later from the adapter under this
        // transaction ID.
        adapter.send(accessPoint.getTransactionManager().getCurrentTransactionID(), command(task));
    }

    /**
     * The adapter command of a task, in the adapter's line protocol.
     */
    static String command(Object task) {
        // SendFrameOnOtauIntervalCommand is tested before SendFrameCommand, which the cast shows
        // it is a kind of. In the other order it would get the FRAME form.
        if (task instanceof SendFrameOnOtauIntervalCommand) {
            return "OTAUFRAME " + ByteArrayUtils.getHexString(((SendFrameCommand) task).getFrame().getData());
        } else if (task instanceof SendFrameCommand) {
            SendFrameCommand command = (SendFrameCommand) task;
            // The frame bytes as a hex string, followed by true or false for whether an answer
            // frame is expected.
            return "FRAME " + ByteArrayUtils.getHexString(command.getFrame().getData()) + " " + command.isAnwerFrameExpected();
        } else if (task instanceof GetInclusionDataCommand) {
            return "INCLUSIONDATA " + ByteArrayUtils.getHexString(((GetInclusionDataCommand) task).getInclusionRequest().getSGTIN());
        } else if (task instanceof AccessPointCoprocessorGetDutyCycleCommand) {
            return "DUTYCYCLE";
        } else if (task instanceof AccessPointCoprocessorGetDefaultIpCommand) {
            return "DEFAULTIP";
        } else if (task instanceof AccessPointCoprocessorFactoryResetCommand) {
            return "RESET";
        } else if (task instanceof AddLinkPartnerCommand) {
            return "LINKPARTNER " + ByteArrayUtils.getHexString(((AddLinkPartnerCommand) task).getIpAddress());
        }
        // Any other task type throws. By then handle has already set the timeout timer, so the
        // timeout is what ends that transaction.
        throw new IllegalArgumentException("No adapter command for " + task);
    }

    private void answer(ShareableHMIPAccessPoint accessPoint, HMIPTRXResponseType type, Object data) {
        // The response takes whatever transaction is current when it is built, so it must be
        // called while the task's transaction is still the current one.
        responseListener.responseReceived(new HMIPTRXCommAdapterResponse(accessPoint.getID(),
                accessPoint.getTransactionManager().getCurrentTransactionID(), type, data));
    }
}
