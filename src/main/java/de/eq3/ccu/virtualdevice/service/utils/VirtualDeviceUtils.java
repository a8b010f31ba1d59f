/*
 * Builds the single maintenance channel that every virtual device starts with. initVirtualDevice
 * fills a channel description at index 0 and gives the channel an empty MASTER paramset. It then
 * hands the device a list holding only that channel, and
 * generateMaintenanceChannelParamsetDescription attaches an empty MASTER paramset description.
 * getChannelAddress forms the "serial:index" address. The device's own description must already
 * carry its address and type, because both are read to fill the channel's address and parent
 * fields.
 */
package de.eq3.ccu.virtualdevice.service.utils;

import de.eq3.cbcs.legacy.bidcos.rpc.objects.DeviceDescription;
import de.eq3.cbcs.legacy.bidcos.rpc.objects.ParamsetDescription;
import de.eq3.cbcs.legacy.communication.rpc.RpcStruct;
import de.eq3.ccu.virtualdevice.service.internal.VirtualChannel;
import de.eq3.ccu.virtualdevice.service.internal.VirtualDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VirtualDeviceUtils {

	/**
	 * Prefixed with "VIP-" to form the channel type "VIP-MAINTENANCE".
	 */
	public static final String MAINTENANCE_TYPE = "MAINTENANCE";
	
	/**
	 * For a device with address "ABC123", the maintenance channel's address is "ABC123:0".
	 */
	public static final int MAINTENANCE_CHANNEL_INDEX = 0;

	/**
	 * Used as the key for the channel's paramset list, its paramset and its paramset description,
	 * so all three line up.
	 */
	public static final String PARAMSET_KEY_MASTER = "MASTER";

	/**
	 * Not instantiable; every member is static.
	 */
	private VirtualDeviceUtils() {
	}
	
	/**
	 * The device's own DeviceDescription is read three times, so a device without one fails here
	 * with a NullPointerException.
	 */
	public static void initVirtualDevice(VirtualDevice device) {
		DeviceDescription maintenanceChannelDescription = new DeviceDescription();
		maintenanceChannelDescription.setType("VIP-" + MAINTENANCE_TYPE);
		maintenanceChannelDescription.setAddress(getChannelAddress(device.getDeviceDescription().getAddress(), MAINTENANCE_CHANNEL_INDEX));
		maintenanceChannelDescription.setParent(device.getDeviceDescription().getAddress());
		maintenanceChannelDescription.setParentType(device.getDeviceDescription().getType());
		maintenanceChannelDescription.setParamSets(new String[] { PARAMSET_KEY_MASTER });
		maintenanceChannelDescription.setLinkSourceRoles("");
		maintenanceChannelDescription.setLinkTargetRoles("");
		maintenanceChannelDescription.setGroup("");
		maintenanceChannelDescription.setTeamChannels(new String[0]);
		maintenanceChannelDescription.setTeam("");
		maintenanceChannelDescription.setTeamTag("");
		maintenanceChannelDescription.setInterfaceSerialNumber("");
		maintenanceChannelDescription.setFirmwareVersion("1.0.0");
		maintenanceChannelDescription.setAvailableFirmwareVersion("1.0.0");
		maintenanceChannelDescription.setFlags(1);

		// Create a new channel instance
		VirtualChannel maintenanceChannel = new VirtualChannel() {
		};
		
		// Select dummy masterParamSet 
		maintenanceChannel.putParamset(PARAMSET_KEY_MASTER, new RpcStruct());
		
		// Add DeviceDescription to Channel
		maintenanceChannel.setDeviceDescription(maintenanceChannelDescription);
		
		// Collect channels
		List<VirtualChannel> virtualChannels = new ArrayList<VirtualChannel>();
		// The device is given a list holding this one channel only.
		virtualChannels.add(maintenanceChannel);
		device.setChannels(virtualChannels);
		
		// Generate ParmasetDescription for channel
		generateMaintenanceChannelParamsetDescription(maintenanceChannel);
		
	}
	
	/**
	 * Provides an empty description for the master paramset of the
	 * maintenance channel.
	 * 
	 * @param maintenanceChannel
	 */
	private static void generateMaintenanceChannelParamsetDescription(VirtualChannel maintenanceChannel) {
		
		// Create paramsetDescriptions for channel
		Map<String, ParamsetDescription> paramsetDescriptions = new HashMap<String, ParamsetDescription>();
		
		// With an empty struct, the MASTER description declares no parameters.
		final RpcStruct rpcStruct = new RpcStruct();
		
		// Instantiate the paramset description
		final ParamsetDescription paramsetDesc = new ParamsetDescription(rpcStruct);
		
		// Add all instances to local collection
		paramsetDescriptions.put(PARAMSET_KEY_MASTER, paramsetDesc);
		
		// Attach collection to channel
		maintenanceChannel.setParamsetDescriptions(paramsetDescriptions);
	}

	/**
	 * Uses "%s:%d", so getChannelAddress("ABC123", 0) yields "ABC123:0", and a null serial gives
	 * "null:0".
	 */
	public static String getChannelAddress(String serialNumber, int channelId) {
		return String.format("%s:%d", serialNumber, channelId);
	}

}
