package de.eq3.cbcs.hmipcommand;

/**
 * Asks the access point's coprocessor for its default radio address.
 */
public class AccessPointCoprocessorGetDefaultIpCommand implements ICommand {
}
