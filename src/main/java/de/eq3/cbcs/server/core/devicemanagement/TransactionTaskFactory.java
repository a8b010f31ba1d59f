/*
 * Wraps the access point's coprocessor commands into transactions of priority AS_SOON_AS_POSSIBLE
 * under the caller's ID and request ID. The three single-command factories go through single and
 * name no devices. The link-partner factory queues one AddLinkPartnerCommand per device and lists
 * those devices on the transaction. Only the link-partner factory reads its accessPoint argument.
 */
package de.eq3.cbcs.server.core.devicemanagement;

import de.eq3.cbcs.devicemanagement.HMIPDevice;
import de.eq3.cbcs.devicemanagement.IDevice;
import de.eq3.cbcs.devicemanagement.Transaction;
import de.eq3.cbcs.devicemanagement.TransactionPriority;
import de.eq3.cbcs.hmipcommand.AccessPointCoprocessorFactoryResetCommand;
import de.eq3.cbcs.hmipcommand.AccessPointCoprocessorGetDefaultIpCommand;
import de.eq3.cbcs.hmipcommand.AccessPointCoprocessorGetDutyCycleCommand;
import de.eq3.cbcs.hmipcommand.AddLinkPartnerCommand;
import de.eq3.cbcs.util.core.ByteArrayUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Builds the transactions of the access point's coprocessor commands.
 */
public class TransactionTaskFactory {

    public static Transaction createAccessPointCoprocessorFactoryResetTransaction(ShareableHMIPAccessPoint accessPoint, String callerID, int requestID) {
        return single(new AccessPointCoprocessorFactoryResetCommand(), callerID, requestID);
    }

    public static Transaction createAccessPointCoprocessorGetDutyCycleTransaction(ShareableHMIPAccessPoint accessPoint, String callerID, int requestID) {
        return single(new AccessPointCoprocessorGetDutyCycleCommand(), callerID, requestID);
    }

    public static Transaction createAccessPointCoprocessorGetDefaultIpTransaction(ShareableHMIPAccessPoint accessPoint, String callerID, int requestID) {
        return single(new AccessPointCoprocessorGetDefaultIpCommand(), callerID, requestID);
    }

    /**
     * One add-link-partner task per device of the access point.
     */
    public static Transaction createAccessPointCoprocessorAddAllDevicesAsLinkPartnerTransaction(ShareableHMIPAccessPoint accessPoint, String callerID,
            int requestID) {
        // Tasks and devices are filled in the same loop, so the n-th task belongs to the n-th
        // device. An access point without devices gives a transaction with no tasks.
        List<Object> tasks = new ArrayList<>();
        List<IDevice> devices = new ArrayList<>();
        for (HMIPDevice device : accessPoint.getDeviceMap().values()) {
            // The device's stored address string is turned back into bytes to form the partner
            // address.
            tasks.add(new AddLinkPartnerCommand(ByteArrayUtils.getBytes(device.getAddress())));
            devices.add(device);
        }
        return new Transaction(tasks, TransactionPriority.AS_SOON_AS_POSSIBLE, callerID, requestID, devices);
    }

    private static Transaction single(Object task, String callerID, int requestID) {
        List<Object> tasks = new ArrayList<>(1);
        tasks.add(task);
        // The transaction names no devices, because these commands go to the access point's
        // coprocessor.
        return new Transaction(tasks, TransactionPriority.AS_SOON_AS_POSSIBLE, callerID, requestID, Collections.<IDevice>emptyList());
    }
}
