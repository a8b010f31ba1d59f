/*
 * Wraps one Vert.x PlatformManager. Callers stage verticles by class name, instance count, mode
 * and config, then call performDeployments. That call starts a non-daemon keep-alive thread and
 * splits the staged list by WaitForCondition annotations. It deploys the unconditioned verticles
 * and blocks until each reports back or the timeout passes. Conditioned verticles get periodic
 * timers that poll the shared sets. Each call of performDeployments starts another keep-alive
 * thread.
 */
package de.eq3.cbcs.vertx.management;

import de.eq3.cbcs.util.EQ3LoggerFactory;
import de.eq3.cbcs.util.IEQ3Logger;
import de.eq3.cbcs.vertx.contract.WaitForCondition;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.vertx.java.core.AsyncResult;
import org.vertx.java.core.Handler;
import org.vertx.java.core.Vertx;
import org.vertx.java.core.json.JsonObject;
import org.vertx.java.platform.PlatformLocator;
import org.vertx.java.platform.PlatformManager;

/**
 * Runs one embedded Vert.x platform and deploys the verticles staged on it by class name.
 * A verticle annotated with WaitForCondition is deployed once every condition it names stands in
 * the shared set "deployment.conditions"; a condition in "deployment.critical" ends all waiting
 * deployments. The platform's threads do not keep the JVM alive, so once it deploys, a manager
 * holds one thread that does.
 */
public class VertxManager {

    /** Deployment mode: the verticle runs as a worker on the background thread pool. */
    public static final int THREADPOOL = 1;

    /**
     * The limit covers all unconditioned deployments together, not each one.
     */
    private static final long DEPLOYMENT_TIMEOUT_SECONDS = 30;
    /**
     * Each conditioned verticle polls with its own timer at this interval.
     */
    private static final long CONDITION_POLL_MILLIS = 100;
    private static final IEQ3Logger logger = EQ3LoggerFactory.getLogger(VertxManager.class);

    private final PlatformManager platformManager = PlatformLocator.factory.createPlatformManager();
    /**
     * Holds what stage added until performDeployments consumes and clears it.
     */
    private final List<StagedDeployment> stagedDeployments = new ArrayList<StagedDeployment>();

    private static class StagedDeployment {
        final String className;
        final int instances;
        final int mode;
        final JsonObject config;

        StagedDeployment(String className, int instances, int mode, JsonObject config) {
            this.className = className;
            this.instances = instances;
            this.mode = mode;
            this.config = config;
        }
    }

    public Vertx getVertxInstance() {
        return platformManager.vertx();
    }

    public void stage(String className, int instances, int mode) {
        // Stages with an empty config object.
        stage(className, instances, mode, new JsonObject());
    }

    /**
     * Stages a verticle that reads the given config.
     */
    public void stage(String className, int instances, int mode, JsonObject config) {
        stagedDeployments.add(new StagedDeployment(className, instances, mode, config));
    }

    /**
     * Deploys the staged verticles and waits for those that wait for no condition; the others are
     * deployed later, as their conditions stand.
     */
    public void performDeployments() throws VertxDeploymentException {
        // Started first, so the thread is running even if a class lookup below throws.
        keepAlive();
        List<StagedDeployment> immediate = new ArrayList<StagedDeployment>();
        for (StagedDeployment staged : stagedDeployments) {
            WaitForCondition[] conditions;
            try {
                // getAnnotationsByType also reads the WaitForConditions container, so a single
                // condition and a repeated one both arrive here. Class.forName also initializes
                // the class.
                conditions = Class.forName(staged.className).getAnnotationsByType(WaitForCondition.class);
            } catch (ClassNotFoundException e) {
                // Verticles checked before this one may already have polling timers, and the
                // staged list is left uncleared.
                throw new VertxDeploymentException("Staged verticle not found: " + staged.className, e);
            }
            if (conditions.length == 0) {
                immediate.add(staged);
            } else {
                deployWhenFulfilled(staged, conditions);
            }
        }
        // Cleared so a later call does not deploy these again.
        stagedDeployments.clear();

        // One count per unconditioned deployment; with none, await returns at once.
        final CountDownLatch done = new CountDownLatch(immediate.size());
        final List<Throwable> failures = new ArrayList<Throwable>();
        for (StagedDeployment staged : immediate) {
            deploy(staged, new Handler<AsyncResult<String>>() {
                public void handle(AsyncResult<String> result) {
                    if (result.failed()) {
                        // Deployment handlers can run on Vert.x threads in parallel, so additions
                        // to the shared list are locked.
                        synchronized (failures) {
                            failures.add(result.cause());
                        }
                    }
                    done.countDown();
                }
            });
        }
        try {
            // On timeout the deployments still running are not cancelled here.
            if (!done.await(DEPLOYMENT_TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
                throw new VertxDeploymentException("Deployments did not finish in time", null);
            }
        } catch (InterruptedException e) {
            throw new VertxDeploymentException("Interrupted while deploying", e);
        }
        if (!failures.isEmpty()) {
            // Only the first failure is reported and used as the cause; the timeout check comes
            // before this.
            throw new VertxDeploymentException("Deployment failed: " + failures.get(0), failures.get(0));
        }
    }

    /**
     * A deployed platform keeps the JVM running, which Vert.x's own threads do not.
     */
    private void keepAlive() {
        Thread keepAlive = new Thread(new Runnable() {
            public void run() {
                try {
                    // No one counts this latch down, so the thread waits until it is interrupted.
                    new CountDownLatch(1).await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }, "vertx-manager-keep-alive");
        // Being non-daemon is what keeps the JVM running.
        keepAlive.setDaemon(false);
        keepAlive.start();
    }

    private void deployWhenFulfilled(final StagedDeployment staged, final WaitForCondition[] conditions) {
        final Vertx vertx = getVertxInstance();
        vertx.setPeriodic(CONDITION_POLL_MILLIS, new Handler<Long>() {
            public void handle(Long timerId) {
                // Any entry in the critical set stops this verticle's polling for good, whichever
                // conditions it names, so it is never deployed.
                if (!vertx.sharedData().getSet("deployment.critical").isEmpty()) {
                    vertx.cancelTimer(timerId);
                    logger.error("Deployment of {} ended by a critical condition", staged.className);
                    return;
                }
                Set<String> fulfilled = vertx.sharedData().getSet("deployment.conditions");
                // Every named condition must be present; the first missing one ends this tick and
                // polling continues.
                for (WaitForCondition condition : conditions) {
                    if (!fulfilled.contains(condition.value())) {
                        return;
                    }
                }
                // Cancelled before deploying, so a later tick cannot deploy the verticle a second
                // time.
                vertx.cancelTimer(timerId);
                deploy(staged, new Handler<AsyncResult<String>>() {
                    public void handle(AsyncResult<String> result) {
                        if (result.failed()) {
                            // Failures here are only logged and never reach the failures that
                            // performDeployments reports.
                            logger.error("Deployment of " + staged.className + " failed", result.cause());
                        }
                    }
                });
            }
        });
    }

    private void deploy(StagedDeployment staged, Handler<AsyncResult<String>> doneHandler) {
        logger.debug("Deploying {} ({} instances)", staged.className, staged.instances);
        // Any mode other than THREADPOOL deploys a standard verticle.
        if (staged.mode == THREADPOOL) {
            // Deployed as a worker that is not multi-threaded, with an empty extra classpath and
            // no includes.
            platformManager.deployWorkerVerticle(false, staged.className, staged.config, new URL[0], staged.instances, null,
                    doneHandler);
        } else {
            platformManager.deployVerticle(staged.className, staged.config, new URL[0], staged.instances, null, doneHandler);
        }
    }
}
