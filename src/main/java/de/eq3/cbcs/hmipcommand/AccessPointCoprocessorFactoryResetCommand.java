package de.eq3.cbcs.hmipcommand;

/**
 * Resets the access point's coprocessor to its factory state.
 */
public class AccessPointCoprocessorFactoryResetCommand implements ICommand {
}
