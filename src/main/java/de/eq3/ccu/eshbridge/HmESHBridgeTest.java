/*
 * Starts the bridge by hand against a real device holder and Rega handler, prints the Lightify
 * gateway host and the thing count, then pushes one level and colour change to a named device's
 * channel.
 */
package de.eq3.ccu.eshbridge;

import de.eq3.cbcs.legacy.communication.rpc.RpcStruct;
import de.eq3.cbcs.util.core.ServiceProperties;
import de.eq3.cbcs.vertx.management.VertxManager;
import de.eq3.ccu.virtualdevice.service.VirtualDeviceHolder;
import de.eq3.ccu.virtualdevice.service.internal.VirtualChannel;
import de.eq3.ccu.virtualdevice.service.internal.VirtualDevice;
import de.eq3.ccu.virtualdevice.service.internal.rega.VirtualDeviceHandlerRega;

import java.util.HashMap;
import java.util.Map;

public class HmESHBridgeTest {

    public static void main(String[] args) {
        HmESHBridgeTest testBridge = new HmESHBridgeTest();
        testBridge.start();
    }

    private void start1() {
        String ret = String.valueOf(true);
        System.out.println(ret);
    }

    private void start() {
        ServiceProperties.init();

        // Set before the bridge is created and initialized, so the property is already in place
        // for anything read during initialize.
        System.setProperty("smarthome.userdata", "/etc/config/eshlight");

        VirtualDeviceHolder virtualDeviceHolder = new VirtualDeviceHolder();
        VertxManager vertxManager = new VertxManager();

        HmESHBridge bridge = HmESHBridge.getInstance();

        VirtualDeviceHandlerRega virtualDeviceHandlerRega = new VirtualDeviceHandlerRega(null, virtualDeviceHolder, vertxManager.getVertxInstance());
        bridge.initialize(virtualDeviceHolder, virtualDeviceHandlerRega);

        String bridgeIP = bridge.getLightifyGatewayIP();
        System.out.println("Lightify Bridge IP: " + bridgeIP);

        // Waits two seconds after initialize before counting things, giving the runtime time to
        // report them.
        try {
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        System.out.println("Thing count: " + bridge.getLightifyThingCount());

        VirtualDevice device = bridge.getDevice("OL-a60rgbw_01");

        // Index 1 picks the second channel of the device. If it is a ThingChannel, LEVEL 1.0
        // becomes brightness 100, and the RGBW string yields red 0, green 128, blue 128, with the
        // fourth value ignored.
        VirtualChannel virtualChannel = device.getChannels().get(1);
        Map<String, Object> values = new HashMap<>();
        values.put("LEVEL", (double)1);
        values.put("RGBW", "rgb(0,128,128,0)");
        virtualChannel.putParamset("VALUES", new RpcStruct(values));
    }
}
