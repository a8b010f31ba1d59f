/*
 * Runs a Lightify gateway discovery outside the bridge by wiring the ESH registries by hand.
 * runTest loads the lightify channel and thing types and backs the thing registry with a
 * MapDB-stored managed provider. A ThingManager tracks that registry, and discovery results go
 * into a TemporaryInBox that shares the Lightify handler factory with the manager. runTest then
 * starts a lightify scan with this object as ScanListener, so onFinished or onErrorOccurred is
 * called back while runTest sleeps. onFinished approves each bridge found in the inbox.
 */
package de.eq3.ccu.eshbridge;

import de.eq3.esh.binding.lightify.LightifyBindingConstants;
import de.eq3.esh.binding.lightify.handler.LightifyBridgeHandler;
import de.eq3.esh.binding.lightify.internal.LightifyHandlerFactory;
import de.eq3.esh.binding.lightify.internal.discovery.LightifyGatewayDiscovery;
import de.eq3.eshlight.runtime.SimpleXMLChannelTypeProvider;
import de.eq3.eshlight.runtime.SimpleXMLThingTypeProvider;
import de.eq3.eshlight.runtime.TemporaryInBox;
import de.eq3.eshlight.runtime.ThingManager;

import java.util.List;

import org.eclipse.smarthome.config.core.ConfigDescriptionRegistry;
import org.eclipse.smarthome.config.discovery.DiscoveryResult;
import org.eclipse.smarthome.config.discovery.ScanListener;
import org.eclipse.smarthome.config.discovery.internal.DiscoveryServiceRegistryImpl;
import org.eclipse.smarthome.core.thing.ManagedThingProvider;
import org.eclipse.smarthome.core.thing.Thing;
import org.eclipse.smarthome.core.thing.binding.BaseThingHandlerFactory;
import org.eclipse.smarthome.core.thing.internal.Activator;
import org.eclipse.smarthome.core.thing.internal.ThingRegistryImpl;
import org.eclipse.smarthome.core.thing.type.ChannelTypeRegistry;
import org.eclipse.smarthome.core.thing.type.ThingTypeRegistry;
import org.eclipse.smarthome.storage.mapdb.MapDbStorageService;

public class TestBridgeDiscovery implements ScanListener {

    private TemporaryInBox inbox;

    public void runTest() {
        ChannelTypeRegistry channelTypeRegistry = new ChannelTypeRegistry();

        SimpleXMLChannelTypeProvider channelTypeProvider = new SimpleXMLChannelTypeProvider();
        // Both type providers read descriptions for the lightify binding id, and each is attached
        // to its registry before anything uses the registries.
        channelTypeProvider.readChannelTypeDescriptions("lightify");

        channelTypeRegistry.addChannelTypeProvider(channelTypeProvider);

        SimpleXMLThingTypeProvider thingTypeProvider = new SimpleXMLThingTypeProvider();
        thingTypeProvider.readThingTypeDescriptions("lightify");

        ThingTypeRegistry thingTypeRegistry = new ThingTypeRegistry();
        thingTypeRegistry.addThingTypeProvider(thingTypeProvider);


        ConfigDescriptionRegistry configDescriptionRegistry = new ConfigDescriptionRegistry();

        ThingRegistryImpl thingRegistry = new ThingRegistryImpl();

        ManagedThingProvider managedThingProvider = new ManagedThingProvider();
        MapDbStorageService mapDbStorageService = new MapDbStorageService();
        // The storage service is activated before the provider receives it; the same provider then
        // serves as the registry's managed provider and as one of its providers.
        mapDbStorageService.activate();
        managedThingProvider.setStorageService(mapDbStorageService);

        thingRegistry.setManagedProvider(managedThingProvider);
        thingRegistry.addProvider(managedThingProvider);
        ThingManager manager = new ThingManager(thingTypeRegistry, configDescriptionRegistry);
        // Registering the manager as a thing tracker lets things added to the registry, such as
        // approved inbox results, reach the manager.
        thingRegistry.addThingTracker(manager);

        inbox = new TemporaryInBox(thingTypeRegistry, thingRegistry, configDescriptionRegistry);
        // The same factory instance goes to both the inbox and the manager, after it has received
        // the thing type registry.
        BaseThingHandlerFactory handlerFactory = new LightifyHandlerFactory();
        handlerFactory.setThingTypeRegistry(thingTypeRegistry);
        inbox.addThingHandlerFactory(handlerFactory);
        manager.addThingHandlerFactory(handlerFactory);

        Activator.setThingTypeRegistry(thingTypeRegistry);
        Activator.setChannelTypeRegistry(channelTypeRegistry);

        DiscoveryServiceRegistryImpl discoveryServiceRegistry = new DiscoveryServiceRegistryImpl();
        discoveryServiceRegistry.addDiscoveryListener(inbox);
        discoveryServiceRegistry.addDiscoveryService(new LightifyGatewayDiscovery());
        // startScan gets this object as listener. The 100-second sleep keeps runTest, and so main,
        // from returning while the scan and its callbacks run.
        discoveryServiceRegistry.startScan("lightify", this);
        try {
            Thread.sleep(100000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public static void main(String[] args) {
        System.out.println("Start TestBridgeDiscovery");

        TestBridgeDiscovery testBridgeDiscovery = new TestBridgeDiscovery();

        testBridgeDiscovery.runTest();

        System.out.println("Finished TestBridgeDiscovery");
    }

    @Override
    public void onFinished() {
        System.out.println("TestBridgeDiscovery: onFinished");
        // Only results whose thing type is the Lightify bridge type are approved, with null as the
        // second argument. Each approval is followed by a five-second pause, so n bridges hold
        // this callback for about 5n seconds.
        List<DiscoveryResult> all = inbox.getAll();
        if (all != null && all.size() > 0) {
            for (DiscoveryResult discoveryResult : all) {
                if (discoveryResult.getThingTypeUID().equals(LightifyBindingConstants.THING_TYPE_BRIDGE)) {
                    Thing bridge = inbox.approve(discoveryResult.getThingUID(), null);
                    LightifyBridgeHandler handler = (LightifyBridgeHandler)bridge.getHandler();
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public void onErrorOccurred(Exception exception) {
        System.out.println("TestBridgeDiscovery: onErrorOccurred");
    }
}
