/*
 * On start, sends one load-interfaces command built by LegacyEventBusUtil to the legacy interface
 * registration queue, with no reply handler; the class is annotated to wait for the
 * persistent-data-loaded and connector-open conditions.
 */
package de.eq3.cbcs.legacy.bidcos.rpc.internal;

import de.eq3.cbcs.vertx.contract.WaitForCondition;
import de.eq3.cbcs.vertx.contract.WaitForConditions;

import org.vertx.java.core.json.JsonObject;
import org.vertx.java.platform.Verticle;

@WaitForConditions({
        @WaitForCondition("persistent.data.loaded"),
        @WaitForCondition("connector.open")
})

public class LegacyInitializion extends Verticle {

    @Override
    public void start() {
        final JsonObject reinitiObject = LegacyEventBusUtil.createLoadLegacyInterfaces();
        vertx.eventBus().send(LegacyEventBusUtil.QUEUE_LEGACY_INTERFACE_INIT, reinitiObject);

    }
}
