/*
 * Carries a firmware loader command type as JSON under the "firmwareupdate.command" key, added to
 * whatever the base transfer object writes. init turns the stored string back into a type through
 * FirmwareLoaderCommandType.getByValue, and toJson writes the type's toString form, so these two
 * conversions must agree for a command to round-trip.
 */
package de.eq3.cbcs.server.core.vertx.dto.fwloader;

import de.eq3.cbcs.vertx.eventbus.dto.AbstractDataTransferObject;

import org.vertx.java.core.json.JsonObject;

public class FirmwareLoaderBaseCommandDTO extends AbstractDataTransferObject {

    private FirmwareLoaderCommandType commandType;

    /**
     * Leaves commandType null until init or setCommandType fills it.
     */
    public FirmwareLoaderBaseCommandDTO() {
    }

    public FirmwareLoaderBaseCommandDTO(final FirmwareLoaderCommandType commandType) {
        this.commandType = commandType;
    }

    public FirmwareLoaderCommandType getCommandType() {
        return commandType;
    }

    public void setCommandType(final FirmwareLoaderCommandType commandType) {
        this.commandType = commandType;
    }

    @Override
    public void init(final JsonObject jsonObject) {
        super.init(jsonObject);
        this.commandType = FirmwareLoaderCommandType.getByValue(jsonObject.getString("firmwareupdate.command"));
    }

    @Override
    public JsonObject toJson() {
        final JsonObject jsonObject = super.toJson();
        // commandType must be set before this call, because toString is called on it directly.
        jsonObject.putString("firmwareupdate.command", this.commandType.toString());
        return jsonObject;
    }

}
