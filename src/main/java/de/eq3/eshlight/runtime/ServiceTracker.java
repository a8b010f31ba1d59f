package de.eq3.eshlight.runtime;

/**
 * Told of each service registered at the ServiceRegistry.
 */
public interface ServiceTracker {

	/**
	 * Called once for each service: for those registered later, and at addListener for those
	 * already present.
	 */
	void addingService(Object service);
}
