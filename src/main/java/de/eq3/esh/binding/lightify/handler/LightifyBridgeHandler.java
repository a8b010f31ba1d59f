package de.eq3.esh.binding.lightify.handler;

import de.eq3.esh.binding.lightify.LightifyBindingConstants;

import java.io.IOException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.smarthome.core.library.types.DecimalType;
import org.eclipse.smarthome.core.library.types.HSBType;
import org.eclipse.smarthome.core.library.types.OnOffType;
import org.eclipse.smarthome.core.thing.Bridge;
import org.eclipse.smarthome.core.thing.ChannelUID;
import org.eclipse.smarthome.core.thing.ThingStatus;
import org.eclipse.smarthome.core.thing.ThingTypeUID;
import org.eclipse.smarthome.core.thing.binding.BaseBridgeHandler;
import org.eclipse.smarthome.core.types.Command;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.m7n.lightify.Connection;
import se.m7n.lightify.Light;

public class LightifyBridgeHandler extends BaseBridgeHandler {

	private static final String LIGHT_STATE_ADDED="added";
	private static final String LIGHT_STATE_CHANGED="changed";
	
	private Logger logger = LoggerFactory.getLogger(LightifyBridgeHandler.class);

	public final static Set<ThingTypeUID> SUPPORTED_THING_TYPES = Collections.singleton(LightifyBindingConstants.THING_TYPE_BRIDGE);

	
	private Connection lightifyConnection;
	/**
	 * Copy-on-write lets listeners register while notification loops are iterating the list.
	 */
	private CopyOnWriteArrayList<LightStatusListener> lightStatusListeners = new CopyOnWriteArrayList<LightStatusListener>();
	private Map<String, Light> lastLightStates  = new HashMap<String, Light>();

	public LightifyBridgeHandler(Bridge bridge) {
		super(bridge);
	}

	@Override
	public void handleCommand(ChannelUID channelUID, Command command) {
	}

	@Override
	public void initialize() {
		
		// No light or group refresh here, because updateLights triggers the refresh through
		// getPairedLights.
		lightifyConnection = establishConnection(false);
		if(lightifyConnection!=null)
			updateLights();
	
	}
	
	private void updateLights(){
		
		HashMap<Light.Address,Light> lights= getPairedLights();
		if(lights!=null){
			for(Light light:lights.values()){
				// Lights are skipped by name if they are already in lastLightStates; the others are
				// reported as added and recorded there, so a later listener is told of them too.
				if(lastLightStates.containsKey(light.name()))
					continue;
				notifyLightStatusListeners(light,LIGHT_STATE_ADDED);
				lastLightStates.put(light.name(), light);
				
			}
			
			
		}
		
	}

	private void notifyLightStatusListeners(Light light,String type ) {
		for (LightStatusListener lightStatusListener : lightStatusListeners) {
			// Each listener is called inside its own try, so one failing listener does not stop
			// the others from being notified.
			try {
				switch(type){
				case LIGHT_STATE_ADDED:
					lightStatusListener.onLightAdded(lightifyConnection, light);
					break;
				case LIGHT_STATE_CHANGED:
					lightStatusListener.onLightStateChanged(lightifyConnection, light);
					break;
				default:
					// Only the two event constants are accepted. Any other type is thrown and then
					// caught and logged below, once for each listener.
					throw new IllegalArgumentException("Could not " + "notify lightStatusListeners for unknown event type " + type);
				}
					 	
			} catch (Exception e) {
				logger.error("An exception occurred while calling the BridgeHeartbeatListener", e);
			}
		}
		
		
	}

	/**
	 * Returns null when there is no connection, when the refresh throws an IOException (the bridge
	 * is then OFFLINE), or when no lights are paired. An empty map is never returned.
	 */
	public HashMap<Light.Address, Light> getPairedLights() {
		HashMap<Light.Address, Light> ret=null;
		if(lightifyConnection!=null){
			try {
				lightifyConnection.updateAllLightStatus();
				lightifyConnection.updateGroupList();
				HashMap<Light.Address, Light> lights = lightifyConnection.lights();
				if(lights.size()!=0)
					ret=lights;
			} catch (IOException e) {
				e.printStackTrace();
				updateStatus(ThingStatus.OFFLINE);
			}
		}
		return ret;
		
	}

	public void registerLightListener(LightStatusListener lightStatusListener) {
		// Lights already recorded are replayed to the new listener, so a late registrant still
		// sees them as added. A listener registered already is not added again.
		boolean result = lightStatusListeners.addIfAbsent(lightStatusListener);
		if (result) {
			for (Light light : lastLightStates.values()) {
				lightStatusListener.onLightAdded(lightifyConnection, light);
			}
		}
		
	}

	/**
	 * Set the on off status for a specific lampe
	 * @param addr
	 * @param command
	 */
	public void setLampOnOff(String addr, OnOffType command) {
		// A lost connection is re-established lazily here, including a full light refresh, before
		// the command is sent.
		if(lightifyConnection==null)
			lightifyConnection=establishConnection(true);
		if(lightifyConnection!=null){
			// Null for an unknown address, for which nothing is sent.
			Light light=lightifyConnection.lightByAddress(addr);
			if(light==null)
				return;
			try {
				if(command.equals(OnOffType.OFF))
					light.setOnOff(false);
				else
					light.setOnOff(true);
			} catch (IOException e) {
				//set state to null and try to refresh light by connection
				lightifyConnection=null;
				
				try {
					// One retry on a fresh connection. The field is only restored after the
					// command succeeds, so a failed retry leaves it null and the next command
					// reconnects.
					Connection tmpLightifyConnection= establishConnection(true);
					if(tmpLightifyConnection!=null){
						light=tmpLightifyConnection.lightByAddress(addr);
						if(command.equals(OnOffType.OFF))
							light.setOnOff(false);
						else
							light.setOnOff(true);
						lightifyConnection=tmpLightifyConnection;
					}
				} catch (IOException e1) {
					e1.printStackTrace();
					updateStatus(ThingStatus.OFFLINE);
				}
			}
		}
		
	}

	public void setLampRGBW(String addr, HSBType command) {
		if(lightifyConnection==null)
			lightifyConnection=establishConnection(true);
		if(lightifyConnection!=null){
			Light light=lightifyConnection.lightByAddress(addr);
			if(light==null)
				return;
			try {
				// The parts come in percent and go out from 0 to 255 in a byte, e.g. 200 as -56. The
				// final argument is a zero time value.
				light.setRgb(colorByte(command.getRed()), colorByte(command.getGreen()), colorByte(command.getBlue()),(short)0);
			} catch (IOException e) {
				//set state to null and try to refresh light by connection
				lightifyConnection=null;
				
				try {
					Connection tmpLightifyConnection= establishConnection(true);
					if(tmpLightifyConnection!=null){
						light=tmpLightifyConnection.lightByAddress(addr);
						light.setRgb(colorByte(command.getRed()), colorByte(command.getGreen()), colorByte(command.getBlue()),(short)0);
						lightifyConnection=tmpLightifyConnection;
					}
				} catch (IOException e1) {
					e1.printStackTrace();
					updateStatus(ThingStatus.OFFLINE);
				}
			}
		}
		
	}

	/**
	 * A colour part in percent, from 0 to 100, as the value from 0 to 255 the gateway takes.
	 */
	private static byte colorByte(Number percent) {
		return (byte) Math.round(percent.floatValue() * 255 / 100);
	}

	public void setLampBrightness(String addr, DecimalType command) {
		if(lightifyConnection==null)
			lightifyConnection=establishConnection(true);
		if(lightifyConnection!=null){
			Light light=lightifyConnection.lightByAddress(addr);
			if(light==null)
				return;
			try {
				// The brightness is sent as a single byte, so values above 127 wrap to negative.
				light.setLuminance(command.byteValue(),(short)0);
			} catch (IOException e) {
				//set state to null and try to refresh light by connection
				lightifyConnection=null;
				
				try {
					Connection tmpLightifyConnection= establishConnection(true);
					if(tmpLightifyConnection!=null){
						light=tmpLightifyConnection.lightByAddress(addr);
						light.setLuminance(command.byteValue(),(short)0);
						lightifyConnection=tmpLightifyConnection;
					}
				} catch (IOException e1) {
					e1.printStackTrace();
					updateStatus(ThingStatus.OFFLINE);
				}
			}
		}
	}

	public void setLampTemperature(String addr, DecimalType command) {
		if(lightifyConnection==null)
			lightifyConnection=establishConnection(true);
		if(lightifyConnection!=null){
			Light light=lightifyConnection.lightByAddress(addr);
			if(light==null)
				return;
			try {
				// The temperature is narrowed to short, so values outside the short range wrap.
				light.setTemperature(command.shortValue(),(short)0);
			} catch (IOException e) {
				//set state to null and try to refresh light by connection
				lightifyConnection=null;
				
				try {
					Connection tmpLightifyConnection= establishConnection(true);
					if(tmpLightifyConnection!=null){
						light=tmpLightifyConnection.lightByAddress(addr);
						light.setTemperature(command.shortValue(),(short)0);
						lightifyConnection=tmpLightifyConnection;
					}
				} catch (IOException e1) {
					e1.printStackTrace();
					updateStatus(ThingStatus.OFFLINE);
				}
			}
		}
		
	}
	
	/**
	 * Reads the gateway host from the "uRL" thing property and marks the bridge ONLINE or OFFLINE.
	 * Returns null on a malformed URL, an unknown host or an IOException during the refresh.
	 */
	private Connection establishConnection(boolean updateGroupAndLights){
		Connection tmpLightifyConnection=null;
		URL url=null;
		try {
			
			// A missing property gives a null string, and the URL constructor then throws a
			// MalformedURLException.
			url = new URL(getThing().getProperties().get(LightifyBindingConstants.URL));
			tmpLightifyConnection= new Connection(InetAddress.getByName(url.getHost()));
			
			if(updateGroupAndLights){
				tmpLightifyConnection.updateAllLightStatus();
				tmpLightifyConnection.updateGroupList();
			}
			
			updateStatus(ThingStatus.ONLINE);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			updateStatus(ThingStatus.OFFLINE);
			tmpLightifyConnection=null;
		} catch (UnknownHostException e) {
			e.printStackTrace();
			updateStatus(ThingStatus.OFFLINE);
		} catch (IOException e) {
			e.printStackTrace();
			updateStatus(ThingStatus.OFFLINE);
			tmpLightifyConnection=null;
		}
		return tmpLightifyConnection;
		
	}
	


}
