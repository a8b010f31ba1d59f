/*
 * Checks the transaction queue. Tasks are handed out one at a time in queue order, and finishing a
 * transaction returns its request ID. A busy task is retried up to a limit, and each query returns
 * null, -1 or false without a current transaction.
 */
package de.eq3.cbcs.devicemanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class TransactionManagerTest {

    /**
     * Builds a transaction whose tasks are plain strings, with caller ID "caller" plus the request
     * ID. The task list is a modifiable copy of the arguments.
     */
    private static Transaction transaction(int requestID, Object... tasks) {
        return new Transaction(new ArrayList<>(Arrays.asList(tasks)), TransactionPriority.AS_SOON_AS_POSSIBLE, "caller" + requestID, requestID, null);
    }

    @Test
    public void transactionsRunInQueueOrderTaskByTask() {
        TransactionManager manager = new TransactionManager();
        // Adding to an empty manager returns true. The second transaction waits in the queue and
        // returns false.
        assertTrue(manager.addTransaction(transaction(1, "a1", "a2")));
        assertFalse(manager.addTransaction(transaction(2, "b1")));

        assertEquals("a1", manager.startNextTask());
        assertNull("a task under way is not handed out twice", manager.startNextTask());
        // Returns false while a2 is still to come, and true once the last task has finished.
        assertFalse(manager.taskFinishedSuccessfully());
        assertEquals("a2", manager.startNextTask());
        assertTrue(manager.taskFinishedSuccessfully());
        assertEquals("caller1", manager.getCurrentTransactionCallerID());
        int firstID = manager.getCurrentTransactionID();
        // finishTransaction returns the request ID 1. The manager is not idle because transaction
        // 2 is still queued.
        assertEquals(1, manager.finishTransaction());
        assertEquals("the ID stays until the next transaction starts", firstID, manager.getCurrentTransactionID());
        assertFalse(manager.isIdle());

        assertEquals("b1", manager.startNextTask());
        assertTrue(manager.getCurrentTransactionID() != firstID);
        assertTrue(manager.taskFinishedSuccessfully());
        assertEquals(2, manager.finishTransaction());
        assertTrue(manager.isIdle());
    }

    @Test
    public void aBusyTaskIsRetriedUntilTheLimit() {
        TransactionManager manager = new TransactionManager();
        manager.addTransaction(transaction(5, "t"));
        manager.startNextTask();
        int id = manager.getCurrentTransactionID();
        // A retry naming another transaction's ID is refused.
        assertFalse("another transaction's answer", manager.retryTask(id + 1));
        // Each accepted retry puts the task back, so startNextTask hands out the same "t" again.
        // After MAX_RETRIES retries the next one is refused, yet "t" stays the current task.
        for (int i = 0; i < TransactionManager.MAX_RETRIES; i++) {
            assertTrue(manager.retryTask(id));
            assertEquals("t", manager.startNextTask());
        }
        assertFalse(manager.retryTask(id));
        assertSame("t", manager.getCurrentTask());
    }

    @Test
    public void nothingThrowsWithoutACurrentTransaction() {
        TransactionManager manager = new TransactionManager();
        assertTrue(manager.isIdle());
        assertNull(manager.startNextTask());
        assertNull(manager.getCurrentTask());
        assertNull(manager.getCurrentTransaction());
        assertNull(manager.getCurrentTransactionCallerID());
        assertEquals(-1, manager.getCurrentTransactionRequestID());
        // -1 stands for no request both here and in getCurrentTransactionRequestID.
        assertEquals(-1, manager.finishTransaction());
        assertFalse(manager.taskFinishedSuccessfully());
        assertFalse(manager.retryTask(manager.getCurrentTransactionID()));
    }
}
