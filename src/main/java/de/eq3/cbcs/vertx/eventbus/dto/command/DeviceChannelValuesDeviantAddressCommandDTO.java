/*
 * Channel-values command that also names a deviant target address, stored under "deviant.address"
 * after all the inherited fields. init and toJson treat the address as a plain string and do not
 * check it.
 */
package de.eq3.cbcs.vertx.eventbus.dto.command;

import de.eq3.cbcs.vertx.eventbus.dto.CommonEventBusIdentifier;

import java.util.Map;

import org.vertx.java.core.json.JsonObject;

public class DeviceChannelValuesDeviantAddressCommandDTO extends DeviceChannelValuesCommandDTO {

    /**
     * Group address strings that can be passed as deviantAddress to the constructor or to
     * setDeviantAddress.
     */
    public static final String DEVIANT_ADDRESS_ALL_DEVICES = "F00001";
    public static final String DEVIANT_ADDRESS_ALL_ROUTERS = "F00002";
    public static final String DEVIANT_ADDRESS_ALL_ACCESS_CONTROLLERS = "F00003";
    public static final String DEVIANT_ADDRESS_ALL_THERMOSTATS = "F00004";
    public static final String DEVIANT_ADDRESS_ALL_SMOKE_SENSORS = "F00005";
    public static final String DEVIANT_ADDRESS_ALL_PERMANENT_LISTENER = "F00081";
    public static final String DEVIANT_ADDRESS_ALL_BURST_LISTENER = "F00082";
    public static final String DEVIANT_ADDRESS_ALL_TRIPLE_BURST_LISTENER = "F00083";

    private String deviantAddress;

    public DeviceChannelValuesDeviantAddressCommandDTO() {
        super();
    }

    public DeviceChannelValuesDeviantAddressCommandDTO(final String accessPointId, final String deviceId, final int channelIndex,
                                                       final String callerId, final int requestId, final BackendCommandType commandType,
                                                       final Map<String, Object> values,
                                                       final String deviantAddress) {
        // values goes to the parent constructor, which keeps this same map.
        super(accessPointId, deviceId, channelIndex, callerId, requestId, commandType, values);
        this.deviantAddress = deviantAddress;
    }

    public String getDeviantAddress() {
        return deviantAddress;
    }

    public void setDeviantAddress(final String deviantAddress) {
        this.deviantAddress = deviantAddress;
    }

    @Override
    public void init(final JsonObject json) {
        super.init(json);
        // No default is given, so an absent key leaves deviantAddress null.
        deviantAddress = json.getString(CommonEventBusIdentifier.JSON_ELEMENT_HMIP_DEVIANT_ADDRESS);
    }

    @Override
    public JsonObject toJson() {
        final JsonObject jsonObject = super.toJson();
        // Written last, after the values object and every header field that super.toJson added.
        jsonObject.putString(CommonEventBusIdentifier.JSON_ELEMENT_HMIP_DEVIANT_ADDRESS, deviantAddress);
        return jsonObject;
    }
}
