/*
 * Describes one device type by label, id and manufacturer code, together with the firmware version
 * range it applies to. findDeviceTypeByVersion walks a collection and returns the first entry
 * whose range contains a given version, using isVersionMatching. A maxVersion of 0 means the range
 * has no upper bound. The linked IDeviceDescription is attached afterwards through
 * setDeviceDescription, which HMIPDeviceDescription calls from its constructor. It stays null
 * until that happens.
 */
package de.eq3.cbcs.devicedescription;

import de.eq3.cbcs.util.core.FirmwareVersion;

import java.util.Collection;

public class DeviceType
{

	private final String label;
	private final int id;
	private final int manufacturerCode;
	private boolean updatable;
	
	private IDeviceDescription deviceDescription;
	
	private final int minVersion;
	private final int maxVersion;
	
	public DeviceType(String label, int id, int manufacturerCode, boolean updatable, int minVersion, int maxVersion)
	{
		this.label = label;
		this.id = id;
		this.manufacturerCode = manufacturerCode;
		this.updatable = updatable;
		this.minVersion = minVersion;
		this.maxVersion = maxVersion;
	}

	public DeviceType(String label, int id, int manufacturerCode, boolean updatable, int minVersion)
	{
		this.label = label;
		this.id = id;
		this.manufacturerCode = manufacturerCode;
		this.updatable = updatable;
		this.minVersion = minVersion;
		// Zero marks an open upper bound, which isVersionMatching treats as no maximum.
		this.maxVersion = 0;
	}

	
	public String getLabel()
	{
		return label;
	}

	public int getId()
	{
		return id;
	}

	public int getManufacturerCode()
	{
		return manufacturerCode;
	}

	public boolean isUpdatable()
	{
		return updatable;
	}

	public IDeviceDescription getDeviceDescription()
	{
		return deviceDescription;
	}

	protected void setDeviceDescription(IDeviceDescription deviceDescription)
	{
		this.deviceDescription = deviceDescription;
	}

	public FirmwareVersion getMinVersion()
	{
		// Builds a new FirmwareVersion from the stored integer on each call.
		return new FirmwareVersion(minVersion);
	}

	public FirmwareVersion getMaxVersion()
	{
		return new FirmwareVersion(maxVersion);
	}
	
	/**
	 * Find out if the used firmware version matches with this device type.
	 * @param version
	 * @return
	 */
	boolean isVersionMatching(int version)
	{
		// Both bounds are inclusive. With minVersion 5 and maxVersion 10, versions 5 to 10 match,
		// while 4 and 11 do not. With maxVersion 0, any version of 5 or more matches.
		if(version >= minVersion)
		{
			if(maxVersion == 0)
			{
				return true;
			}
			else if(version <= maxVersion)
			{
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Find the right device type for the current firmware version of this device.
	 * @param deviceTypes
	 * @param version
	 * @return
	 */
	public static DeviceType findDeviceTypeByVersion(Collection<DeviceType> deviceTypes, int version)
	{
		if(deviceTypes != null)
		{
			// find the version that matches
			for(DeviceType devType : deviceTypes)
			{
				// The first match in iteration order wins, so with overlapping ranges the
				// collection's order decides. A null collection or no match yields null.
				if(devType.isVersionMatching(version))
				{
					return devType;
				}
			}
		}
		// no matching version found
		return null;
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		// Uses the same six fields as equals, so equal device types get equal hashes.
		// deviceDescription is left out of both.
		result = prime * result + id;
		result = prime * result + manufacturerCode;
		result = prime * result + maxVersion;
		result = prime * result + minVersion;
		result = prime * result + ((label == null) ? 0 : label.hashCode());
		result = prime * result + (updatable ? 1231 : 1237);
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		DeviceType other = (DeviceType) obj;
		if (id != other.id)
			return false;
		if (manufacturerCode != other.manufacturerCode)
			return false;
		if (maxVersion != other.maxVersion)
			return false;
		if (minVersion != other.minVersion)
			return false;
		if (label == null)
		{
			if (other.label != null)
				return false;
		}
		else if (!label.equals(other.label))
			return false;
		if (updatable != other.updatable)
			return false;
		return true;
	}

	@Override
    public String toString()
    {
	    return "DeviceType [label=" + label + ", id=" + id + ", manufacturerCode=" + manufacturerCode + ", updatable="
	            + updatable + ", minVersion=" + minVersion + ", maxVersion=" + maxVersion + "]";
    }
	
}
