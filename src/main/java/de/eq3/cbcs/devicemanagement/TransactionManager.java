package de.eq3.cbcs.devicemanagement;

import java.util.LinkedList;

/**
 * The transactions of one access point: a queue, run one at a time, task by task. The RF-out
 * worker takes each task with startNextTask and carries it out; the adapter's answer finishes,
 * retries or fails it. With no current transaction nothing throws: the getters answer null or -1.
 */
public class TransactionManager {

    /**
     * How often a task the access point answered BUSY is sent again.
     */
    public static final int MAX_RETRIES = 3;

    /**
     * Like every field here, guarded by this; all access goes through synchronized methods.
     */
    private final LinkedList<Transaction> queue = new LinkedList<>();
    private Transaction currentTransaction;
    private int currentTaskIndex;
    /**
     * True from handing out a task until it finishes, is retried or the transaction ends; keeps a
     * task from being handed out twice.
     */
    private boolean taskStarted;
    private int retries;
    /**
     * -1 until the first transaction starts; IDs then count up from 1.
     */
    private int currentTransactionID = -1;
    private int lastTransactionID;
    private long timerID;

    /**
     * Queues the transaction.
     *
     * @return true if the manager was idle, so the caller must start the worker
     */
    public synchronized boolean addTransaction(Transaction transaction) {
        // Checked before adding: a queued transaction already makes the manager busy, so only the
        // first caller starts the worker.
        boolean wasIdle = isIdle();
        queue.add(transaction);
        return wasIdle;
    }

    /**
     * Makes the next queued transaction current when none is, and hands out its task that is not
     * yet started.
     *
     * @return the task to carry out, or null if a task is under way or nothing is left
     */
    public synchronized Object startNextTask() {
        if (currentTransaction == null) {
            currentTransaction = queue.poll();
            if (currentTransaction == null) {
                return null;
            }
            // A new ID per transaction, so retryTask refuses a retry aimed at an earlier one.
            currentTransactionID = ++lastTransactionID;
            currentTaskIndex = 0;
            retries = 0;
            taskStarted = false;
        }
        // Stays set until taskFinishedSuccessfully, retryTask or finishTransaction clears it.
        if (taskStarted) {
            return null;
        }
        taskStarted = true;
        // With no task left this returns null yet leaves taskStarted set, so only
        // finishTransaction moves on.
        return getCurrentTask();
    }

    public synchronized Transaction getCurrentTransaction() {
        return currentTransaction;
    }

    public synchronized Object getCurrentTask() {
        if (currentTransaction == null || currentTaskIndex >= currentTransaction.getTasks().size()) {
            return null;
        }
        return currentTransaction.getTasks().get(currentTaskIndex);
    }

    /**
     * The ID of the transaction started last; it stays after that transaction is finished.
     */
    public synchronized int getCurrentTransactionID() {
        return currentTransactionID;
    }

    public synchronized String getCurrentTransactionCallerID() {
        return currentTransaction == null ? null : currentTransaction.getCallerID();
    }

    public synchronized int getCurrentTransactionRequestID() {
        return currentTransaction == null ? -1 : currentTransaction.getRequestID();
    }

    /**
     * Ends the current transaction.
     *
     * @return its request ID, or -1 if none was current
     */
    public synchronized int finishTransaction() {
        int requestID = getCurrentTransactionRequestID();
        // currentTransactionID stays; the next startNextTask takes the next queued transaction.
        currentTransaction = null;
        taskStarted = false;
        return requestID;
    }

    /**
     * Completes the current task.
     *
     * @return true if it was the last task of the transaction
     */
    public synchronized boolean taskFinishedSuccessfully() {
        if (currentTransaction == null) {
            return false;
        }
        // Does not end the transaction even after the last task; finishTransaction does.
        currentTaskIndex++;
        taskStarted = false;
        retries = 0;
        return currentTaskIndex >= currentTransaction.getTasks().size();
    }

    /**
     * Lets the current task of that transaction be sent again, at most MAX_RETRIES times.
     *
     * @return false if the retries are used up or the transaction is not current
     */
    public synchronized boolean retryTask(int transactionID) {
        // With MAX_RETRIES 3 a task is sent at most four times; the count restarts with each
        // finished task.
        if (currentTransaction == null || transactionID != currentTransactionID || retries >= MAX_RETRIES) {
            return false;
        }
        retries++;
        // Clearing the flag lets startNextTask hand out the same task again.
        taskStarted = false;
        return true;
    }

    public synchronized boolean isIdle() {
        return currentTransaction == null && queue.isEmpty();
    }

    public synchronized long getTimerID() {
        return timerID;
    }

    public synchronized void setTimerID(long timerID) {
        this.timerID = timerID;
    }
}
