package de.eq3.ccu.virtualdevice.service.internal;

import de.eq3.cbcs.legacy.bidcos.rpc.objects.DeviceDescription;
import de.eq3.cbcs.legacy.bidcos.rpc.objects.ParamsetDescription;
import de.eq3.cbcs.legacy.communication.rpc.RpcStruct;

import java.util.HashMap;
import java.util.Map;

/**
 * A channel of a virtual device: its description, its paramsets (e.g. MASTER, VALUES) and their
 * descriptions.
 */
public class VirtualChannel {

    private DeviceDescription deviceDescription;

    private final Map<String, RpcStruct> paramsets = new HashMap<String, RpcStruct>();

    /**
     * The map is replaced by reference in setParamsetDescriptions and is read without the lock.
     */
    private Map<String, ParamsetDescription> paramsetDescriptions = new HashMap<String, ParamsetDescription>();

    /**
     * Stores the values of the set into the paramset; values of other keys stay. Subclasses
     * act on the values beyond storing them.
     */
    public void putParamset(String paramsetKey, RpcStruct set) {
        storeParamset(paramsetKey, set);
    }

    /**
     * Package-private so VirtualDevice.setValue can store without the subclass acting. Keys in set
     * overwrite, other keys stay, and the first store creates the paramset.
     */
    void storeParamset(String paramsetKey, RpcStruct set) {
        synchronized (paramsets) {
            RpcStruct paramset = paramsets.get(paramsetKey);
            if (paramset == null) {
                paramset = new RpcStruct();
                paramsets.put(paramsetKey, paramset);
            }
            paramset.putAll(set);
        }
    }

    /**
     * A copy of the paramset's values, or null if the channel has no such paramset.
     */
    public RpcStruct getParamset(String paramsetKey) {
        synchronized (paramsets) {
            RpcStruct paramset = paramsets.get(paramsetKey);
            // This is a copy, so callers cannot change stored values outside the lock.
            return paramset == null ? null : new RpcStruct(paramset);
        }
    }

    public DeviceDescription getDeviceDescription() {
        return deviceDescription;
    }

    public void setDeviceDescription(DeviceDescription deviceDescription) {
        this.deviceDescription = deviceDescription;
    }

    public ParamsetDescription getParamsetDescription(String paramsetKey) {
        return paramsetDescriptions.get(paramsetKey);
    }

    public void setParamsetDescriptions(Map<String, ParamsetDescription> paramsetDescriptions) {
        this.paramsetDescriptions = paramsetDescriptions;
    }
}
