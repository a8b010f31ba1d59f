/*
 * Holds an HMIP device description and hands it to callers through IDeviceDescription. The
 * constructor stores the given lists as references, without copying them. It also registers itself
 * as the description of each DeviceType in the list, so every device type can reach back to its
 * description. The shorter constructor fills id, type and description with empty strings and
 * supplies an empty link list and a new ConfigurationDescription.
 */
package de.eq3.cbcs.devicedescription;

import java.util.LinkedList;
import java.util.List;

public class HMIPDeviceDescription implements IDeviceDescription
{
	private final List<ChannelDescription> channelDescriptionList;
	private final List<DeviceType> deviceTypeList;
	private final int version;
	private final List<InternalLinkDescription> internalLinkDescription;
	private final ConfigurationDescription serviceDescription;
	private String id;
	private String type;
	private String description;
	
	public HMIPDeviceDescription(List<ChannelDescription> channelDescriptions, List<DeviceType> deviceTypes, int version)
	{
		this(channelDescriptions, deviceTypes, version, "", "", "", new LinkedList<InternalLinkDescription>(), new ConfigurationDescription());
	}
	
	public HMIPDeviceDescription(List<ChannelDescription> channelDescriptions, List<DeviceType> deviceTypes, int version, String id, String type, String description, List<InternalLinkDescription> internalLinkDescription, ConfigurationDescription serviceDescription)
	{
		channelDescriptionList = channelDescriptions;
		deviceTypeList = deviceTypes;
		this.version = version;
		this.id = id;
		this.description = description;
		this.type = type;
		// set device description into the device type (host)
		if(deviceTypes != null)
		{
			for(DeviceType devType : deviceTypes)
			{
				// This runs before internalLinkDescription and serviceDescription are assigned, so
				// a DeviceType gets this object while those two are still null. A null list skips
				// registration.
				devType.setDeviceDescription(this);
			}
		}
	    this.internalLinkDescription = internalLinkDescription;
	    this.serviceDescription = serviceDescription;
	}
	
	public String getId()
	{
		return id;
	}

	@Override
	public List<ChannelDescription> getChannelDescriptionList()
	{
		return channelDescriptionList;
	}

	@Override
	public List<DeviceType> getDeviceTypeList()
	{
		return deviceTypeList;
	}

	@Override
	public int getVersion()
	{
		return version;
	}
	
	@Override
	public String getDescription()
	{
		return description;
	}

	@Override
	public List<InternalLinkDescription> getInternalLinkDescriptionList()
	{
		return internalLinkDescription;
	}

	@Override
	public String toString()
	{
		// Leaves out id, type, description, links and the service description.
		return "DeviceDescription [channelDescriptionList=" + channelDescriptionList + ", deviceTypeList="
		        + deviceTypeList + ", version=" + version + "]";
	}

	@Override
	public String getType()
	{
		return type;
	}

	@Override
    public ConfigurationDescription getServiceDescription()
    {
	    return serviceDescription;
    }
	
}
