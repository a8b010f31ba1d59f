package de.eq3.ccu.eshbridge;

import de.eq3.ccu.virtualdevice.service.VirtualDeviceHolder;
import de.eq3.ccu.virtualdevice.service.internal.VirtualDevice;
import de.eq3.ccu.virtualdevice.service.internal.rega.VirtualDeviceHandlerRega;

import org.eclipse.smarthome.core.thing.Thing;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Lazily created singleton. The check-then-create in getInstance is not synchronized, and init
 * must be called before getDevice or removeDevice is used.
 */
public class ThingDeviceService {

    private Logger logger = LoggerFactory.getLogger(ThingDeviceService.class);

    /**
     * The instance of the thing device service
     */
    private static ThingDeviceService instance;

    /**
     * The according virtual device management
     */
    private VirtualDeviceHolder virtualDeviceHolder;

    /**
     * The Rega virtual device handler
     */
    private VirtualDeviceHandlerRega virtualDeviceHandlerRega;

    /**
     * The singleton pattern constructor
     */
    private ThingDeviceService() {
        //singleton pattern
    }

    /**
     * Returns the instance of the thing device service
     * @return The instance
     */
    public static ThingDeviceService getInstance() {
        if (ThingDeviceService.instance == null) {
            ThingDeviceService.instance = new ThingDeviceService();
        }
        return ThingDeviceService.instance;
    }

    /**
     * Initializes the device service
     */
    public void init(VirtualDeviceHolder virtualDeviceHolder, VirtualDeviceHandlerRega virtualDeviceHandlerRega) {
        this.virtualDeviceHolder = virtualDeviceHolder;
        this.virtualDeviceHandlerRega = virtualDeviceHandlerRega;
    }

    /**
     * Creates a virtual HomeMatic device corresponding to a smart home eclipse thing
     * @param thing The thing to create the device for
     * @return True, if successful
     */
    public boolean createDevice(Thing thing) {
        // True only if the device is registered.
        boolean ret = this.virtualDeviceHandlerRega != null;
        ThingDevice thingDevice = new ThingDevice(thing);

        // With no Rega handler set, the device is built but never registered anywhere.
        if(this.virtualDeviceHandlerRega!=null)this.virtualDeviceHandlerRega.createVirtualDevice(thingDevice);

        return ret;
    }

    /**
     * Returns the device for the given address if exists
     * @param address The device address
     * @return The stored device
     */
    public VirtualDevice getDevice(String address) {
        // Throws NullPointerException if init has not been called yet.
        return this.virtualDeviceHolder.getVirtualDevice(address);
    }

    /**
     * True if the device at that address belongs to another Thing than this one.
     */
    boolean isAddressOfOtherThing(String address, Thing thing) {
        VirtualDevice device = this.virtualDeviceHolder == null ? null : this.virtualDeviceHolder.getVirtualDevice(address);
        return device instanceof ThingDevice && !((ThingDevice) device).getThing().getUID().equals(thing.getUID());
    }

    public void removeDevice(Thing thing){
        // Rebuilds the serial number as the ThingDevice constructor first does ("OL-" plus up to
        // 11 label characters); the address of the Thing's own device takes its place where
        // there is one, since a numbered address or a renamed label differ from it.
        final int endIndex= 11;
        int endindex;

        if(thing.getLabel().length() < endIndex) endindex = thing.getLabel().length();
        else endindex = endIndex;

        String serialNumber = ThingDevice.ThingDeviceIdentifierLightify + thing.getLabel().substring(0, endindex);
        for (VirtualDevice device : this.virtualDeviceHolder.getVirtualDevices()) {
            if (device instanceof ThingDevice && ((ThingDevice) device).getThing().getUID().equals(thing.getUID())) {
                serialNumber = device.getDeviceDescription().getAddress();
            }
        }

        logger.debug("remove Device {}", serialNumber);

        // Unlike createDevice there is no null check, so calling this before init throws.
        this.virtualDeviceHandlerRega.deleteVirtualDevice(serialNumber);
    }
}
