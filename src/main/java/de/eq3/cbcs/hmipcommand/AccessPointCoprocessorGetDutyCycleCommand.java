package de.eq3.cbcs.hmipcommand;

/**
 * Asks the access point's coprocessor for its duty cycle.
 */
public class AccessPointCoprocessorGetDutyCycleCommand implements ICommand {
}
