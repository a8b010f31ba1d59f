/*
 * Exercises how the manager stages verticles, deploys them on its own Vert.x instance, and holds
 * back a verticle marked as waiting for a condition until another verticle fulfils it. The nested
 * verticles are fixtures: one echoes, one fulfils the condition on request, one declares the
 * condition critical and gives it up at start, and one waits for it. Each test proves deployment
 * only through event bus replies, because an undeployed verticle has no handler and the request
 * times out.
 */
package de.eq3.cbcs.vertx.management;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import de.eq3.cbcs.vertx.contract.Condition;
import de.eq3.cbcs.vertx.contract.EnsuresCondition;
import de.eq3.cbcs.vertx.contract.WaitForCondition;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.vertx.java.core.AsyncResult;
import org.vertx.java.core.Handler;
import org.vertx.java.core.Vertx;
import org.vertx.java.core.eventbus.Message;
import org.vertx.java.platform.Verticle;

public class VertxManagerTest {

    public static class EchoWorker extends Verticle {
        @Override
        public void start() {
            vertx.eventBus().registerHandler("test.echo", new Handler<Message<String>>() {
                public void handle(Message<String> message) {
                    message.reply("echo " + message.body());
                }
            });
        }
    }

    /**
     * Fulfils its condition only when a message arrives on its address, so the test decides when
     * the waiting verticle may be deployed.
     */
    public static class ReadyProvider extends Verticle {
        @Override
        @EnsuresCondition("test.ready")
        public void start() {
            final Verticle self = this;
            vertx.eventBus().registerHandler("test.provider", new Handler<Message<String>>() {
                public void handle(Message<String> message) {
                    // Reports the condition for this verticle instance, which is why a reference
                    // to the outer verticle is kept in self.
                    Condition.fulfilled(self);
                    message.reply("fulfilled");
                }
            });
        }
    }

    /**
     * Declares the condition critical and marks it unfulfillable during start.
     */
    public static class FailingProvider extends Verticle {
        @Override
        @EnsuresCondition(value = "test.ready", critical = true)
        public void start() {
            Condition.unfulfillable(this);
        }
    }

    /**
     * Held back by the manager until test.ready is fulfilled, so its address answers only after
     * that.
     */
    @WaitForCondition("test.ready")
    public static class ReadyWaiter extends Verticle {
        @Override
        public void start() {
            vertx.eventBus().registerHandler("test.waiter", new Handler<Message<String>>() {
                public void handle(Message<String> message) {
                    message.reply("deployed");
                }
            });
        }
    }

    /** Sends and returns the reply, or null when no handler answers in time. */
    private static String request(Vertx vertx, String address, String body) throws InterruptedException {
        // A capacity of one is enough because sendWithTimeout calls its handler once, with either
        // the reply or a failure.
        final BlockingQueue<String> replies = new ArrayBlockingQueue<String>(1);
        vertx.eventBus().sendWithTimeout(address, body, 1000, new Handler<AsyncResult<Message<String>>>() {
            public void handle(AsyncResult<Message<String>> reply) {
                // A failure, including the one-second timeout, is queued as an empty string so it
                // can be told apart from the queue's own null; it is mapped to null below.
                replies.add(reply.succeeded() ? reply.result().body() : "");
            }
        });
        String reply = replies.poll(5, TimeUnit.SECONDS);
        // An empty reply body is also returned as null.
        return reply == null || reply.isEmpty() ? null : reply;
    }

    @Test
    public void stagedWorkerAnswersAfterDeployment() throws Exception {
        VertxManager manager = new VertxManager();
        manager.stage(EchoWorker.class.getName(), 1, VertxManager.THREADPOOL);
        Vertx vertx = manager.getVertxInstance();

        manager.performDeployments();

        assertEquals("echo hi", request(vertx, "test.echo", "hi"));
        // Asking again returns the same instance, so staging and requests share one event bus.
        assertEquals(vertx, manager.getVertxInstance());
    }

    @Test
    public void waitingVerticleIsDeployedOnlyOnceItsConditionIsFulfilled() throws Exception {
        VertxManager manager = new VertxManager();
        manager.stage(ReadyWaiter.class.getName(), 1, VertxManager.THREADPOOL);
        manager.stage(ReadyProvider.class.getName(), 1, VertxManager.THREADPOOL);
        Vertx vertx = manager.getVertxInstance();
        manager.performDeployments();

        // The waiter is staged, but no handler answers yet.
        assertNull(request(vertx, "test.waiter", "?"));

        assertEquals("fulfilled", request(vertx, "test.provider", "go"));
        String reply = null;
        // Polls for up to fifty rounds, each a 100 ms pause plus a request of up to one second,
        // because deployment follows the fulfilment asynchronously.
        for (int i = 0; i < 50 && reply == null; i++) {
            Thread.sleep(100);
            reply = request(vertx, "test.waiter", "?");
        }
        assertEquals("deployed", reply);
    }

    @Test
    public void aCriticalConditionThatCannotBeMetEndsTheWaitingDeployments() throws Exception {
        VertxManager manager = new VertxManager();
        manager.stage(ReadyWaiter.class.getName(), 1, VertxManager.THREADPOOL);
        manager.stage(FailingProvider.class.getName(), 1, VertxManager.THREADPOOL);
        Vertx vertx = manager.getVertxInstance();
        manager.performDeployments();
        Thread.sleep(300);

        // Putting the condition name straight into the shared set does not deploy the waiter once
        // the critical condition was given up.
        vertx.sharedData().getSet("deployment.conditions").add("test.ready");
        Thread.sleep(300);
        assertNull(request(vertx, "test.waiter", "?"));

        EchoWorker withoutCondition = new EchoWorker();
        withoutCondition.setVertx(vertx);
        // After also giving up for a verticle that declares no condition, the critical set holds
        // exactly one entry.
        Condition.unfulfillable(withoutCondition);
        assertEquals(1, vertx.sharedData().getSet("deployment.critical").size());
    }
}
