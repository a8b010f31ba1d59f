/*
 * Drives one lightify light thing, whose status follows its bridge. When the bridge is ONLINE, the
 * handler goes ONLINE, keeps the bridge handler and registers itself as a light listener;
 * otherwise it goes OFFLINE. Commands are dispatched by channel id to the bridge handler's lamp
 * setters, with the thing UID's id as the lamp address, under a 2000 ms SafeMethodCaller limit.
 * Until a bridge has been seen ONLINE, bridgeHandler stays null and commands are dropped.
 */
package de.eq3.esh.binding.lightify.handler;

import com.google.common.collect.Sets;

import de.eq3.esh.binding.lightify.LightifyBindingConstants;

import java.util.Set;
import java.util.concurrent.TimeoutException;

import org.eclipse.smarthome.core.common.SafeMethodCaller;
import org.eclipse.smarthome.core.library.types.DecimalType;
import org.eclipse.smarthome.core.library.types.HSBType;
import org.eclipse.smarthome.core.library.types.OnOffType;
import org.eclipse.smarthome.core.thing.ChannelUID;
import org.eclipse.smarthome.core.thing.Thing;
import org.eclipse.smarthome.core.thing.ThingStatus;
import org.eclipse.smarthome.core.thing.ThingStatusDetail;
import org.eclipse.smarthome.core.thing.ThingStatusInfo;
import org.eclipse.smarthome.core.thing.ThingTypeUID;
import org.eclipse.smarthome.core.thing.binding.BaseThingHandler;
import org.eclipse.smarthome.core.types.Command;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.m7n.lightify.Connection;
import se.m7n.lightify.Light;

public class LightifyLightHandler extends BaseThingHandler implements LightStatusListener { 
	
	private Logger logger = LoggerFactory.getLogger(LightifyLightHandler.class);

	// List of all Device Type UIDs for lightify lights
	public final static Set<ThingTypeUID> SUPPORTED_THING_TYPES = Sets.newHashSet(
			LightifyBindingConstants.THING_TYPE_ON_OFF_LIGHT,
			LightifyBindingConstants.THING_TYPE_WHITE_DIMMER_LIGHT,
			LightifyBindingConstants.THING_TYPE_DIMMER_LIGHT,
			LightifyBindingConstants.THING_TYPE_COLOR_DIMMER_LIGHT,
			LightifyBindingConstants.THING_TYPE_EXT_COLOR_LIGHT);

	private  String name;
	/**
	 * Null until initializeThing sees the bridge ONLINE; handleCommand does nothing while it is
	 * null.
	 */
	private LightifyBridgeHandler bridgeHandler;
	
	public LightifyLightHandler(Thing thing) {
		super(thing);
	}

	@Override
	public void initialize() {
		logger.debug("Initializing lightify light handler.");
		// Without a bridge, null is passed, which leads to plain OFFLINE with no detail.
		initializeThing((getBridge() == null) ? null : getBridge().getStatus());
	}

	@Override
	public void bridgeStatusChanged(ThingStatusInfo bridgeStatusInfo) {
		logger.debug("bridgeStatusChanged {}", bridgeStatusInfo);
		initializeThing(bridgeStatusInfo.getStatus());
	}

	/**
	 * The argument only decides null against non-null; the ONLINE test reads the bridge's current
	 * status instead.
	 */
	private void initializeThing(ThingStatus bridgeStatus) {
		logger.debug("initializeThing thing {} bridge {}", getThing().getUID(), getBridge());
		if (bridgeStatus != null) {
			logger.debug("bridge status {}, bridge handler {}", getBridge().getStatus(), getBridge().getHandler());
			if (getBridge().getStatus() == ThingStatus.ONLINE) {
				updateStatus(ThingStatus.ONLINE);
				// Assumes the bridge's handler is a LightifyBridgeHandler; any other type throws
				// ClassCastException here.
				bridgeHandler = (LightifyBridgeHandler) getBridge().getHandler();
				// registerLightListener uses addIfAbsent, so repeated ONLINE events do not
				// register twice; lights the bridge already knows are replayed to onLightAdded.
				bridgeHandler.registerLightListener(this);
			} else {
				// The BRIDGE_OFFLINE detail tells the light's own failure apart from its bridge
				// being down.
				updateStatus(ThingStatus.OFFLINE, ThingStatusDetail.BRIDGE_OFFLINE);
			}
		} else {
			updateStatus(ThingStatus.OFFLINE);
		}
	}

	@Override
	public void handleCommand(final ChannelUID channelUID,final Command command) {
	
		logger.debug("handle command {} for channel {}", command, channelUID);
		if(bridgeHandler!=null){
            try {
            	
            	// The switch runs through SafeMethodCaller with a 2000 ms limit, so a slow gateway
            	// call surfaces as a TimeoutException.
            	SafeMethodCaller.call(new SafeMethodCaller.ActionWithException<Void>() {
                    @Override
                    public Void call() throws Exception {
                    	// A command of the wrong type for a channel, e.g. an OnOffType on
                    	// brightness, is dropped without a log.
                    	switch(channelUID.getId()){
            				case LightifyBindingConstants.CHANNEL_SWITCH:
            					if(command instanceof OnOffType){
            						// The thing UID's id serves as the lamp address; the bridge
            						// handler sends nothing when no light has that address.
            						bridgeHandler.setLampOnOff(getThing().getUID().getId(), (OnOffType) command);
            					}
            			
            					break;
            				case LightifyBindingConstants.CHANNEL_COLOR:
            					if(command instanceof HSBType){
            						bridgeHandler.setLampRGBW(getThing().getUID().getId(), (HSBType) command);
            					}
            					
            					break;
            				case LightifyBindingConstants.CHANNEL_BRIGHTNESS:
            					if(command instanceof DecimalType){
            						// The value reaches the lamp as a byte taken by byteValue.
            						bridgeHandler.setLampBrightness(getThing().getUID().getId(), (DecimalType) command);
            					}
            					
            					break;
            				case LightifyBindingConstants.CHANNEL_TEMPERATURE:
            					if(command instanceof DecimalType){
            						// The colour temperature reaches the lamp as a short taken by
            						// shortValue.
            						bridgeHandler.setLampTemperature(getThing().getUID().getId(), (DecimalType) command);
            					}
            					
            					break;
            				default:
            					logger.error("Unknow channel id  {}",channelUID.getId());
            					break;
            			}
                        return null;
                    }
                }, 2000);
            	
            } catch (TimeoutException ex) {
                // A timeout is only logged; the command is not retried here.
                logger.warn("calling lightify gateway command '{}' for thing '{}' takes more than {}ms.",
                        command, thing.getUID(), 2000);
            } catch (Exception ex) {
                logger.error("Exception while calling lightify gateway command '" + command + "' for thing '"
                        + thing.getUID() + "': " + ex.getMessage(), ex);
            }
			
			
			
		}
	}


	@Override
	public void onLightStateChanged(Connection lightifyConnection, Light light) {
		if(light!=null && light.name().equals(this.name)){
		}
	}

	@Override
	public void onLightRemoved(Connection lightifyConnection, Light light) {
	}

	@Override
	public void onLightAdded(Connection lightifyConnection, Light light) {
		// Lights are matched by name against the thing label, not its UID; other lights leave the
		// status alone.
		if(light.name().equals(this.thing.getLabel())){
			updateStatus(ThingStatus.ONLINE);
		}
	}

	
	
}
