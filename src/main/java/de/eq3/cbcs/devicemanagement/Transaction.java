/*
 * An immutable holder that bundles a request's ordered task list with its priority, caller,
 * request ID and the devices it touches. TransactionManager walks the tasks by index.
 */
package de.eq3.cbcs.devicemanagement;

import java.util.List;

/**
 * The ordered tasks that carry out one request, and the devices they concern.
 */
public class Transaction {

    /**
     * The tasks are untyped, and the list is kept as it was passed, so it is shared with the
     * caller.
     */
    private final List<Object> tasks;
    private final TransactionPriority priority;
    private final String callerID;
    private final int requestID;
    private final List<IDevice> devices;

    public Transaction(List<Object> tasks, TransactionPriority priority, String callerID, int requestID, List<IDevice> devices) {
        this.tasks = tasks;
        this.priority = priority;
        this.callerID = callerID;
        this.requestID = requestID;
        this.devices = devices;
    }

    public List<Object> getTasks() {
        return tasks;
    }

    public String getCallerID() {
        return callerID;
    }

    public int getRequestID() {
        return requestID;
    }

    /**
     * @return the devices concerned, or null
     */
    public List<IDevice> getDevices() {
        return devices;
    }

    @Override
    public String toString() {
        // The devices are left out of the string; the priority is printed but has no getter.
        return "Transaction [tasks=" + tasks + ", priority=" + priority + ", callerID=" + callerID + ", requestID=" + requestID + "]";
    }
}
