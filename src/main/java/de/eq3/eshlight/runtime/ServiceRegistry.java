package de.eq3.eshlight.runtime;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The services of the runtime by name, in place of an OSGi service registry. A tracker added
 * later is told of the services already registered.
 */
public class ServiceRegistry {

	private static final ServiceRegistry instance = new ServiceRegistry();

	/**
	 * Insertion order keeps the names in the order of their first registration, and a new tracker
	 * hears of the services in that order.
	 */
	private final Map<String, List<Object>> services = new LinkedHashMap<String, List<Object>>();
	private final List<ServiceTracker> trackers = new CopyOnWriteArrayList<ServiceTracker>();

	public static ServiceRegistry getInstance() {
		return instance;
	}

	public void registerService(String name, Object service, Map<String, Object> properties) {
		synchronized (services) {
			List<Object> named = services.get(name);
			if (named == null) {
				named = new ArrayList<Object>();
				services.put(name, named);
			}
			named.add(service);
		}
		// Trackers are called outside the lock, so the services lock is not held while a tracker
		// runs.
		for (ServiceTracker tracker : trackers) {
			tracker.addingService(service);
		}
	}

	/**
	 * The service registered last under the name, or null.
	 */
	public Object getService(String name) {
		synchronized (services) {
			List<Object> named = services.get(name);
			// A list exists only once a service was added to it, so it is never empty here.
			return named == null ? null : named.get(named.size() - 1);
		}
	}

	public void addListener(ServiceTracker tracker) {
		// The services are copied under the lock and the tracker is called with them outside it.
		List<Object> registered = new ArrayList<Object>();
		synchronized (services) {
			for (List<Object> named : services.values()) {
				registered.addAll(named);
			}
		}
		trackers.add(tracker);
		for (Object service : registered) {
			tracker.addingService(service);
		}
	}
}
