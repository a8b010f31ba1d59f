/*
 * Contract for objects that fill themselves from a JsonObject and turn themselves back into one.
 */
package de.eq3.cbcs.vertx.eventbus.dto;

import org.vertx.java.core.json.JsonObject;

public interface IDataTransferObject {

    void init(final JsonObject json);
    JsonObject toJson();

}
