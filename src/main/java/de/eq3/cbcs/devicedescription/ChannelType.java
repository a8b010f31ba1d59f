/*
 * Maps each channel kind to a fixed integer code, so a channel can be turned from the enum into
 * its number and back. fromValue scans every constant in turn and returns INVALID_CHANNEL_TYPE for
 * any code not listed.
 */
package de.eq3.cbcs.devicedescription;

public enum ChannelType
{
	MAINTENANCE (0),
	MAINTENANCE_BAT_BL (1),
	MAINTENANCE_BAT_EL (2),
	MAINTENANCE_BAT_CL (3),
	SHUTTER_CONTACT_TRANSCEIVER (4),
	HEATING_CLIMATECONTROL_RECEIVER (5),
	HEATING_CLIMATECONTROL_TRANSCEIVER (6),
	HEATING_SHUTTER_CONTACT_RECEIVER (7),
	HEATING_CLIMATECONTROL_CL_RECEIVER (8),
	HEATING_KEY_RECEIVER	(9),
	KEY_TRANSCEIVER (10),
	HEATING_ROOM_TH_TRANSCEIVER (11),
	HEATING_ROOM_TH_RECEIVER (12),
	ACCESSPOINT_GENERIC_RECEIVER (13),
	SWITCH_VIRTUAL_RECEIVER (14),
	SWITCH_TRANSMITTER (15),
	HEATING_CLIMATECONTROL_CL_TRANSMITTER (16),
	MAINTENANCE_SD (17),
	SMOKE_DETECTOR (18),
	ENERGIE_METER_TRANSMITTER (19),
	COND_SWITCH_TRANSMITTER (20),
	HEATING_CLIMATECONTROL_SWITCH_TRANSMITTER (21),
	MOTIONDETECTOR_TRANSCEIVER (22),	
	WEEK_PROGRAM (23), 
	DIMMER_VIRTUAL_RECEIVER (24), 
	DIMMER_TRANSMITTER (25), 
	ALARM_SWITCH_VIRTUAL_RECEIVER (26), 
	ROTARY_HANDLE_TRANSCEIVER (27),
	CLIMATECONTROL_FLOOR_PUMP_TRANSCEIVER (28),
	CLIMATECONTROL_FLOOR_TRANSCEIVER (29),
	CLIMATECONTROL_HEAT_DEMAND_TRANSMITER (30),
	CLIMATECONTROL_INPUT_RECEIVER (31),
	CLIMATECONTROL_DEHUMIDIFIER_TRANSMITER (32),
	GENERIC_INPUT_TRANSMITER (33),
	ANALOG_OUTPUT_TRANSCEIVER (34),
	CLIMATECONTROL_FLOOR_TRANSMITTER (35),
	
	/**
	 * Sentinel for unknown codes. Its code 0xFFFF (65535) lies outside the 0 to 35 range used by
	 * the other constants.
	 */
	INVALID_CHANNEL_TYPE (0xFFFF);
	
	private int value;
	
	private ChannelType(int value)
	{
		this.value = value;
	}
	
	public int getValue()
	{
		return value;
	}
	
	public static ChannelType fromValue(int value)
	{
		for(ChannelType type : ChannelType.values())
		{
			if(type.getValue() == value)
			{
				return type;
			}
		}
		// Reached for any unlisted code: fromValue(36) returns INVALID_CHANNEL_TYPE.
		// fromValue(0xFFFF) returns it too, but from inside the loop.
		return INVALID_CHANNEL_TYPE;
	}
	
}
