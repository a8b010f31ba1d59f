/*
 * Process-wide singleton that wires up a standalone SmartHome core: channel and thing type
 * registries, thing registry, thing manager, auto-approving inbox, MapDB storage and a discovery
 * service registry. addBinding collects handler factories that initialize later hands the type
 * registry, inbox and manager; addBindingOld does this wiring at once and so needs initialize to
 * have run. initialize also subscribes to ServiceRegistry, and addingService passes any discovery
 * service reported there to the discovery registry. scan starts a binding's discovery with this
 * object as the listener, and onFinished hands off to a NewThingChecker on a new thread. A static
 * flag guarded by scanningLock records whether a scan is running.
 */
package de.eq3.eshlight.runtime;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.smarthome.config.core.ConfigDescriptionRegistry;
import org.eclipse.smarthome.config.discovery.DiscoveryService;
import org.eclipse.smarthome.config.discovery.ScanListener;
import org.eclipse.smarthome.config.discovery.internal.DiscoveryServiceRegistryImpl;
import org.eclipse.smarthome.core.events.EventPublisher;
import org.eclipse.smarthome.core.thing.ChannelUID;
import org.eclipse.smarthome.core.thing.ManagedThingProvider;
import org.eclipse.smarthome.core.thing.Thing;
import org.eclipse.smarthome.core.thing.ThingRegistry;
import org.eclipse.smarthome.core.thing.ThingUID;
import org.eclipse.smarthome.core.thing.binding.BaseThingHandlerFactory;
import org.eclipse.smarthome.core.thing.internal.Activator;
import org.eclipse.smarthome.core.thing.internal.ThingRegistryImpl;
import org.eclipse.smarthome.core.thing.type.ChannelTypeRegistry;
import org.eclipse.smarthome.core.thing.type.ThingTypeRegistry;
import org.eclipse.smarthome.core.types.Command;
import org.eclipse.smarthome.storage.mapdb.MapDbStorageService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ESHLightRuntime implements ScanListener, ServiceTracker {
	private Logger logger = LoggerFactory.getLogger(ESHLightRuntime.class);
	private DiscoveryServiceRegistryImpl discoveryServiceRegistry;
	private ThingTypeRegistry thingTypeRegistry;
	ThingRegistryImpl thingRegistry;
	private ThingManager manager;
	private AbstractInBox inbox;
	private MapDbStorageService mapDbStorageService;
	private ManagedThingProvider managedThingProvider;

	/**
	 * The three lists are filled together by addBinding, so entries at the same index belong to
	 * the same binding.
	 */
	private List<String> bindingIds = new ArrayList<String>();
	private List<BaseThingHandlerFactory> handlerFactories = new ArrayList<BaseThingHandlerFactory>();
	private List<DiscoveryService> discoveryServices = new ArrayList<DiscoveryService>();
	/**
	 * The boxed flag is replaced rather than changed, and every read and write here holds
	 * scanningLock.
	 */
	private static Boolean scanning = new Boolean(false);
	private static final Object scanningLock = new Object();

	private static class SingletonHolder {

		/**
		 * The holder class builds the instance on the first getInstance call, and JVM class
		 * initialization makes that thread-safe.
		 */
		private static final ESHLightRuntime instance = new ESHLightRuntime();
	}

	private ESHLightRuntime() {
	}

	public static ESHLightRuntime getInstance() {
		return SingletonHolder.instance;
	}

	public void initialize(EventPublisher thingEventPublisher) {
		ChannelTypeRegistry channelTypeRegistry = new ChannelTypeRegistry();
		SimpleXMLChannelTypeProvider channelTypeProvider = new SimpleXMLChannelTypeProvider();
		// The provider builds its fixed channel types in code; the binding name argument is not
		// used by it.
		channelTypeProvider.readChannelTypeDescriptions("lightify");
		channelTypeRegistry.addChannelTypeProvider(channelTypeProvider);

		SimpleXMLThingTypeProvider thingTypeProvider = new SimpleXMLThingTypeProvider();
		thingTypeProvider.readThingTypeDescriptions("lightify");
		this.thingTypeRegistry = new ThingTypeRegistry();
		this.thingTypeRegistry.addThingTypeProvider(thingTypeProvider);

		// Tell Handler the TypeRegistry
		for (BaseThingHandlerFactory handlerFactory : this.handlerFactories) {
			handlerFactory.setThingTypeRegistry(this.thingTypeRegistry);
		}

		ConfigDescriptionRegistry configDescriptionRegistry = new ConfigDescriptionRegistry();

		this.thingRegistry = new ThingRegistryImpl();
		// Publishing the registry lets other components look it up by the ThingRegistry interface
		// name.
		ServiceRegistry.getInstance().registerService(ThingRegistry.class.getName(), this.thingRegistry, null);

		this.managedThingProvider = new ManagedThingProvider();

		this.manager = new ThingManager(this.thingTypeRegistry, configDescriptionRegistry);
		this.manager.setEventPublisher(thingEventPublisher);
		this.manager.setThingRegistry(this.thingRegistry);

		this.inbox = new AllwaysApproveInBox(this.thingTypeRegistry, this.thingRegistry, configDescriptionRegistry);

		for (BaseThingHandlerFactory handlerFactory : this.handlerFactories) {
			inbox.addThingHandlerFactory(handlerFactory);
			manager.addThingHandlerFactory(handlerFactory);
		}

		// The static setters on Activator make both registries reachable to framework code that
		// reads them from there.
		Activator.setThingTypeRegistry(this.thingTypeRegistry);
		Activator.setChannelTypeRegistry(channelTypeRegistry);

		this.mapDbStorageService = new MapDbStorageService();
		// The storage service is activated before the provider is given it.
		this.mapDbStorageService.activate();

		this.managedThingProvider.setStorageService(this.mapDbStorageService);

		this.thingRegistry.setManagedProvider(this.managedThingProvider);
		this.thingRegistry.addProvider(this.managedThingProvider);
		// The manager tracks things as they come and go, and the inbox hears registry changes, so
		// each approved thing reaches both.
		this.thingRegistry.addThingTracker(this.manager);
		this.thingRegistry.addRegistryChangeListener(this.inbox);
		this.thingRegistry.setEventPublisher(thingEventPublisher);

		this.discoveryServiceRegistry = new DiscoveryServiceRegistryImpl();
		// Discovery results from every registered discovery service flow into the auto-approving
		// inbox.
		this.discoveryServiceRegistry.addDiscoveryListener(this.inbox);

		// Attached last, once the discovery registry exists, which addingService uses.
		ServiceRegistry.getInstance().addListener(this);
	}

	public void addBinding(String bindingId, BaseThingHandlerFactory handlerFactory,
			DiscoveryService discoveryService) {
		this.bindingIds.add(bindingId);
		this.handlerFactories.add(handlerFactory);
		this.discoveryServices.add(discoveryService);
		// The discovery service is published at once, even if initialize has not run yet.
		ServiceRegistry.getInstance().registerService(DiscoveryService.class.getName(), discoveryService, null);
	}

	public void addBindingOld(String bindingId, BaseThingHandlerFactory handlerFactory,
			DiscoveryService discoveryService) {
		// The fields used here are set only by initialize, so calling this earlier throws a
		// NullPointerException.
		handlerFactory.setThingTypeRegistry(this.thingTypeRegistry);
		inbox.addThingHandlerFactory(handlerFactory);
		manager.addThingHandlerFactory(handlerFactory);

		ServiceRegistry.getInstance().registerService(DiscoveryService.class.getName(), discoveryService, null);
	}

	public void scan(String bindingId) {
		synchronized (scanningLock) {
			// The flag is set before the scan starts and stays true until setScanning resets it;
			// nothing in this class clears it.
			scanning = new Boolean(true);
		}
		this.discoveryServiceRegistry.startScan(bindingId, this);
	}

	public Collection<Thing> getThings() {
		if (this.thingRegistry != null) {
			return this.thingRegistry.getAll();
		}

		// Before initialize this returns null, while getThings(bindingId) and getBridges return an
		// empty list.
		return null;
	}

	@Override
	public void onFinished() {
		logger.debug("TestBridgeDiscovery: onFinished");
		// The check runs on its own thread, so the discovery callback returns without waiting for
		// it.
		new Thread(new NewThingChecker(this)).start();
	}

	@Override
	public void onErrorOccurred(Exception exception) {
	}

	@Override
	public void addingService(Object service) {
		// Services of any other kind are ignored.
		if (service instanceof DiscoveryService) {
			this.discoveryServiceRegistry.addDiscoveryService((DiscoveryService) service);
		}
	}

	public List<Thing> getBridges(String bindingId) {
		List<Thing> bridges = new ArrayList<>();

		if (this.thingRegistry != null) {
			for (Thing thing : thingRegistry.getAll()) {
				// Every thing of the binding without a bridge UID counts as a bridge here.
				if ((thing.getBridgeUID() == null) && thing.getUID().getBindingId().equals(bindingId)) {
					bridges.add(thing);
				}
			}
		}

		return bridges;
	}

	public void sendCommand(ChannelUID channelUID, Command command) {
		this.manager.sendCommand(channelUID, command);
	}

	public Thing getThing(String thingUID) {
		// This relies on initialize having set thingRegistry.
		return this.thingRegistry.get(new ThingUID(thingUID));
	}

	public List<Thing> getThings(String bindingId) {
		List<Thing> things = new ArrayList<>();

		if (this.thingRegistry != null) {
			for (Thing thing : thingRegistry.getAll()) {
				if (thing.getUID().getBindingId().equals(bindingId)) {
					things.add(thing);
				}
			}
		}

		return things;
	}

	public void deleteThing(Thing thing) {
		this.thingRegistry.remove(thing.getUID());
	}

	public boolean isScanning() {
		boolean ret = false;

		synchronized (scanningLock) {
			// Unboxed while the lock is held, so the value read is the latest flag written.
			ret = scanning;
		}

		return ret;
	}

	public void setScanning(Boolean scanning) {
		synchronized (scanningLock) {
			ESHLightRuntime.scanning = scanning;
		}
	}
}
