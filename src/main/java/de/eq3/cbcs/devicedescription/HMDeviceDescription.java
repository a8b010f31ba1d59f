/*
 * Holds an HM device description and exposes its fields through IDeviceDescription. Its fields are
 * only read here. Internal links and the service description come back as new empty objects on
 * each call, so nothing a caller adds to them is kept.
 */
package de.eq3.cbcs.devicedescription;

import java.util.LinkedList;
import java.util.List;

public class HMDeviceDescription implements IDeviceDescription
{
	private List<ChannelDescription> channelDescriptionList;
	private List<DeviceType> deviceTypeList;
	private int version;
	private String description;
	private String type;
	private boolean aesSupport;
	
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
		// Not supported by HM
		return new LinkedList<InternalLinkDescription>();
	}

	@Override
    public String getType()
    {
	    return type;
    }
	
	public boolean hasAESSupport()
	{
		return aesSupport;
	}

	@Override
	public ConfigurationDescription getServiceDescription()
	{
	    return new ConfigurationDescription(); // currently not supported
	}

}
