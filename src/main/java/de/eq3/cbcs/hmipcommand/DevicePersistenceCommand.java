package de.eq3.cbcs.hmipcommand;

import java.util.Map;

/**
 * A persistence command, sent in its turn within a transaction.
 */
public class DevicePersistenceCommand implements ICommand {

    /**
     * Held as passed in, so changes the caller makes later show through getCommand.
     */
    private final Map<String, Object> command;

    public DevicePersistenceCommand(Map<String, Object> command) {
        this.command = command;
    }

    public Map<String, Object> getCommand() {
        return command;
    }
}
