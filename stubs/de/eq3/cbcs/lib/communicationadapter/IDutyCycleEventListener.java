/*
 * Replacement for the access point's comm-adapter library (the maker's, not to be had here),
 * written from its callers in this project: only the members they use.
 */
package de.eq3.cbcs.lib.communicationadapter;

/**
 * Told when the access point reports a change of its duty cycle.
 */
public interface IDutyCycleEventListener {

    void dutyCycleEvent(float dutyCycle, boolean dutyCycleRising);
}
