/*
 * Base class whose init does nothing and whose toJson returns a new, empty JsonObject for
 * subclasses to fill.
 */
package de.eq3.cbcs.vertx.eventbus.dto;

import org.vertx.java.core.json.JsonObject;

public abstract class AbstractDataTransferObject implements IDataTransferObject {

    public void init(final JsonObject json) {
    }

    public JsonObject toJson() {
        return new JsonObject();
    }

}
