package de.eq3.cbcs.hmipcommand;

/**
 * A task that changes the server's own object model and sends nothing over the radio.
 */
public abstract class AbstractObjectModelCommand implements ICommand {

    /**
     * @return whether the change was made
     */
    public abstract boolean executeCommand();
}
