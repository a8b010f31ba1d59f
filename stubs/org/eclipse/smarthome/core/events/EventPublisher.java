/*
 * Stand-in for the Eclipse SmartHome framework class of the same name (not served by any registry
 * here), written from its callers in this project: only the members they use.
 */
package org.eclipse.smarthome.core.events;

/** Takes the events of the framework to those interested. */
public interface EventPublisher {

    void post(Event event);
}
