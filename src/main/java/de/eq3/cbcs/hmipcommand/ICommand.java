package de.eq3.cbcs.hmipcommand;

/**
 * A task of a transaction, carried out by the RF-out worker.
 */
public interface ICommand {
}
