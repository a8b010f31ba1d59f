package de.eq3.cbcs.hmipcommand;

/**
 * Ends the connection to the access point.
 */
public class AccessPointDisconnectCommand implements ICommand {
}
