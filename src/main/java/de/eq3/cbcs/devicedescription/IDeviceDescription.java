package de.eq3.cbcs.devicedescription;

import java.util.List;

public interface IDeviceDescription
{

	/**
	 * Each ChannelDescrption represents one channel.
	 * @return list of channels
	 */
	public List<ChannelDescription> getChannelDescriptionList();
	
	/**
	 * Information about the actual supported devices for this descriptions.
	 * @return list of device types
	 */
	public List<DeviceType> getDeviceTypeList();
	
	/**
	 * The used version of this description file
	 * @return The description version
	 */
	public int getVersion();
	
	/**
	 * Returns the description from the description TAG
	 * @return
	 */
	public String getDescription();
	
	/**
	 * Implementations in this package may return null (HM when unset) or an empty string (HMIP
	 * default).
	 */
	public String getType();
	
	/**
	 * Descriptions of the internal links of this device.
	 * @return list of internal link descriptions
	 */
	public List<InternalLinkDescription> getInternalLinkDescriptionList();

	/**
	 * Implementations in this package return an empty ConfigurationDescription when there is no
	 * service description.
	 */
	public ConfigurationDescription getServiceDescription();
	
}
