/*
 * Stand-in for the Eclipse SmartHome framework class of the same name (not served by any registry
 * here), written from its callers in this project: only the members they use.
 */
package org.eclipse.smarthome.core.common;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/** Runs an action on another thread and waits for it a limited time. */
public class SafeMethodCaller {

    public interface ActionWithException<V> {
        V call() throws Exception;
    }

    private static final ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "safe-method-caller");
        thread.setDaemon(true);
        return thread;
    });

    public static <V> V call(ActionWithException<V> action, int timeoutMillis) throws TimeoutException, ExecutionException {
        Future<V> result = executor.submit(action::call);
        try {
            return result.get(timeoutMillis, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new ExecutionException(e);
        }
    }
}
