/*
 * Connects the CCU's virtual devices to an embedded ESH light runtime through one shared instance
 * reached by getInstance. initialize must run first. It stores the runtime and device holder,
 * hooks one ThingDeviceListener into both the holder and the Rega handler, registers the lightify
 * binding and starts the runtime with a ThingEventPublisher. It then creates one CCU device for
 * each thing the runtime reports. After that, the scan, lookup and command methods delegate to the
 * runtime or to ThingDeviceService, and deleteThing removes a device from both sides.
 */
package de.eq3.ccu.eshbridge;

import de.eq3.ccu.virtualdevice.service.VirtualDeviceHolder;
import de.eq3.ccu.virtualdevice.service.internal.VirtualDevice;
import de.eq3.ccu.virtualdevice.service.internal.rega.VirtualDeviceHandlerRega;
import de.eq3.esh.binding.lightify.internal.LightifyHandlerFactory;
import de.eq3.esh.binding.lightify.internal.discovery.LightifyGatewayDiscovery;
import de.eq3.eshlight.runtime.ESHLightRuntime;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collection;
import java.util.List;

import org.eclipse.smarthome.core.thing.ChannelUID;
import org.eclipse.smarthome.core.thing.Thing;
import org.eclipse.smarthome.core.types.Command;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Bridge from the HmIP-CCU3 to the ESH
 */

public class HmESHBridge {

    private Logger logger = LoggerFactory.getLogger(HmESHBridge.class);

    /**
     * Null until initialize runs, so any method using it throws NullPointerException if called
     * earlier; in scanGateway that happens on the scan thread rather than in the caller.
     */
    private ESHLightRuntime runtime;
    private VirtualDeviceHolder virtualDeviceHolder;

    /**
     * The holder class is loaded on the first getInstance call, so the single instance is built
     * lazily, and JVM class initialization makes that construction happen once even under
     * concurrent calls.
     */
    private static class SingletonHolder {
        private static final HmESHBridge instance = new HmESHBridge();
    }

    private HmESHBridge() {
    }

    public static HmESHBridge getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Initialize the bridge
     *
     * registers all things found to the CCU
     *
     * @param virtualDeviceHolder
     * @param virtualDeviceHandlerRega
     */
    public void initialize(VirtualDeviceHolder virtualDeviceHolder,
            VirtualDeviceHandlerRega virtualDeviceHandlerRega) {
        this.runtime = ESHLightRuntime.getInstance();
        this.virtualDeviceHolder = virtualDeviceHolder;

        // One listener object serves both registrations below, so events from the holder and from
        // the Rega handler reach the same bridge.
        ThingDeviceListener thingDeviceListener = new ThingDeviceListener(this);

        virtualDeviceHolder.addEventListener(thingDeviceListener);
        virtualDeviceHandlerRega.addVirtualDeviceListener(thingDeviceListener);
        ThingEventPublisher thingEventPublisher = new ThingEventPublisher(runtime);


        // The binding is added before runtime.initialize, and ThingDeviceService receives the
        // holder and handler before the loop, because createDevice in the loop works through that
        // service.
        runtime.addBinding("lightify", new LightifyHandlerFactory(), new LightifyGatewayDiscovery());
        runtime.initialize(thingEventPublisher);
        ThingDeviceService.getInstance().init(virtualDeviceHolder, virtualDeviceHandlerRega);

        Collection<Thing> things = runtime.getThings();
        for (Thing thing : things) {
            ThingDeviceService.getInstance().createDevice(thing);
        }
    }

    /**
     * Starts a scan for a thing manager to detect gateways that supports the requested binding
     * @param bindingId
     */
    public void scanGateway(final String bindingId) {
        // Each call starts a new thread and returns at once; isScanning reports progress through
        // the runtime.
        Runnable scanner = new Runnable() {
            @Override
            public void run() {
                runtime.scan(bindingId);
            }
        };
        new Thread(scanner).start();
    }

    /**
     * Shows the state of the scan thread
     */
    public boolean isScanning() {
        return runtime.isScanning();
    }

    public void scanDevices(String bindingId) {
        logger.debug("Scan Devices");
    }

    /**
     * Returns the host of the last known Lightify gateway, or null if there is none
     */
    public String getLightifyGatewayIP() {
        String bridgeIP = null;
        List<Thing> bridges = runtime.getBridges("lightify");
        for (Thing thing : bridges) {
            bridgeIP = thing.getProperties().get("uRL");
            try {
                URL url = new URL(bridgeIP);
                bridgeIP = url.getHost();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
        return bridgeIP;
    }

    public int getLightifyThingCount() {
        List<Thing> things = runtime.getThings("lightify");
        return things.size();
    }

    public void sendCommand(ChannelUID channelUID, Command command) {
        runtime.sendCommand(channelUID, command);
    }

    public VirtualDevice getDevice(String name) {
        return ThingDeviceService.getInstance().getDevice(name);
    }

    public boolean isDeviceAvailable(String name) {
        boolean ret = false;
        if (getDevice(name) != null) {
            ret = true;
        }
        return ret;
    }

    /**
     * The passed device must be a ThingDevice, or the cast throws ClassCastException; the thing is
     * deleted from the runtime before the device is removed from the holder.
     */
    public void deleteThing(VirtualDevice virtualDevice) {
        logger.debug("delete thing {}", ((ThingDevice) virtualDevice).getThing());
        runtime.deleteThing(((ThingDevice) virtualDevice).getThing());
        virtualDeviceHolder.removeVirtualDevice(virtualDevice);
    }
}
