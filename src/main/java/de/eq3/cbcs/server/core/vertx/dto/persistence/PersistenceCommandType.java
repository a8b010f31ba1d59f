package de.eq3.cbcs.server.core.vertx.dto.persistence;

/**
 * PersistenceCommandType
 *  Vertx Commands für Persistenzdienste
 * 	"accesspoint.add": {
 * 		"accesspoint.id":	"ACCESSPOINTID"
 * }
 * "accesspoint.save": {
 * 		"accesspoint.id":	"ACCESSPOINTID"
 * }
 * "accesspoint.delete": {
 * 		"accesspoint.id":	"ACCESSPOINTID"
 * }
 * "accesspoint.load.with.devices": {
 * 		"accesspoint.id":	"ACCESSPOINTID"
 * }
 * "load.accesspoints": {
 * }
 * 
 * 
 * "device.add": {
 * 		"device.id":	"DEVICEID"
 * }
 * "device.save": {
 * 		"device.id":	"DEVICEID"
 * }
 * "device.delete": {
 * 		"device.id":	"DEVICEID"
 * }
 * "load.devices": {
 * }
 * 
 * "device.configuration.save": {
 * 		"device.id":	"DEVICEID",
 * 		"device.channel": INDEX,
 * 		"device.parameters.values": {
 * 			"parameter1": "value1",
 *      	"parameter1": "value2",
 *      	...
 * 		}
 * }
 * "device.configuration.pending.save": {
 * 		"device.id":	"DEVICEID",
 * 		"device.channel": INDEX,
 * 		"device.parameters.values": {
 * 			"parameter1": "value1",
 *      	"parameter1": "value2",
 *      	...
 * 		}
 * }
 * "device.configuration.load": {
 * 		"device.id":	"DEVICEID",
 * 		"device.channel": INDEX
 * }
 * "device.configuration.pending.load": {
 * 		"device.id":	"DEVICEID",
 * 		"device.channel": INDEX
 * }
 * 
 * "device.link.save": {
 * 		"device.id":	"DEVICEID",
 * 		"device.channel": INDEX,
 * 		"device2.id":	"DEVICEID2",
 * 		"device2.channel": INDEX, 
 * 		"device.parameters.values": {
 * 			"parameter1": "value1",
 *      	"parameter1": "value2",
 *      	...
 * 		}
 * }
 * "device.link.pending.save": {
 * 		"device.id":	"DEVICEID",
 * 		"device.channel": INDEX,
 * 		"device2.id":	"DEVICEID2",
 * 		"device2.channel": INDEX, 
 * 		"device.parameters.values": {
 * 			"parameter1": "value1",
 *      	"parameter1": "value2",
 *      	...
 * 		}
 * }
 * "device.link.add": {
 * 		"device.id":	"DEVICEID",
 * 		"device.channel": INDEX,
 * 		"device2.id":	"DEVICEID2",
 * 		"device2.channel": INDEX, 
 * }
 * "device.link.remove": {
 * 		"device.id":	"DEVICEID",
 * 		"device.channel": INDEX,
 * 		"device2.id":	"DEVICEID2",
 * 		"device2.channel": INDEX, 
 * }
 * "device.link.load": {
 * 		"device.id":	"DEVICEID",
 * 		"device.channel": INDEX
 * }
 * "device.link.pending.load": {
 * 		"device.id":	"DEVICEID",
 * 		"device.channel": INDEX
 * }
 * "accesspoint.network.key.exchange.save": {
 * 		"accesspoint.id":	"AP_ID",
 * 		"networkKeyExchange": {
 * 			"encNwk2": "0123...", (16 bytes hex encoded)
 * 			"micNwk2": "0123...", (4 bytes hex encoded)
 * 			"micNwk: "0123...", (4 bytes hex encoded)
 * 			"nonceNwk: "0123...", (4 bytes hex encoded)
 * 			"nonceNwk2: "0123...", (4 bytes hex encoded)
 * 			"otk: "0123..." (16 bytes hex encoded)
 * 		}
 * }
 * "accesspoint.network.key.exchange.load": {
 * 		"accesspoint.id":	"AP_ID"
 * }
 */
public enum PersistenceCommandType {
	/**
	 * adds an access point
	 */
	PERSISTENCE_COMMAND_ADD_ACESS_POINT("accesspoint.add"),
	/**
	 * saves an access point
	 * */
	PERSISTENCE_COMMAND_SAVE_ACESS_POINT("accesspoint.save"),
	/**
	 * deletes an access point
	 */
	PERSISTENCE_COMMAND_DELETE_ACESS_POINT("accesspoint.delete"),
	/**
	 * loads defined access points
	 */
	PERSISTENCE_COMMAND_LOAD_ACESS_POINTS("load.accesspoints"),
	/**
	 * loads an access point and related devices 
	 */
	PERSISTENCE_COMMAND_LOAD_ACESS_POINT_WITH_DEVICES("accesspoint.load.with.devices"),

	/**
	 * adds a device
	 */
	PERSISTENCE_COMMAND_ADD_DEVICE("device.add"),

	/**
	 * saves a device
	 */
	PERSISTENCE_COMMAND_SAVE_DEVICE("device.save"),

	/**
	 * deletes a device
	 */
	PERSISTENCE_COMMAND_DELETE_DEVICE("device.delete"),

	/**
	 * loads devices from an access point
	 */
	PERSISTENCE_COMMAND_LOAD_DEVICES("load.devices"),

	/**
	 * save actual config values
	 */
	PERSISTENCE_COMMAND_SAVE_DEVICE_CONFIGURATION("device.configuration.save"),

	/**
	 * save pending (pedning but may be not saved) config values
	 */
	PERSISTENCE_COMMAND_SAVE_DEVICE_PENDING_CONFIGURATION("device.configuration.pending.save"),

	/**
	 * The "wo" variants map to the same DTO classes as their plain pending-save counterparts in
	 * getCommandDTO.
	 */
	PERSISTENCE_COMMAND_SAVE_DEVICE_PENDING_CONFIGURATION_WITHOUT_OPTIMIZATION("device.configuration.pending.save.wo"),

	/**
	 * laod actual config values
	 */
	PERSISTENCE_COMMAND_LOAD_DEVICE_CONFIGURATION("device.configuration.load"),

	/**
	 * load (pending but may be not saved) config values
	 */
	PERSISTENCE_COMMAND_LOAD_DEVICE_PENDING_CONFIGURATION("device.configuration.pending.load"),

	PERSISTENCE_COMMAND_ADD_DEVICE_LINK("device.link.add"),

	PERSISTENCE_COMMAND_REMOVE_DEVICE_LINK("device.link.remove"),

	PERSISTENCE_COMMAND_SAVE_DEVICE_LINK("device.link.save"),

	PERSISTENCE_COMMAND_SAVE_DEVICE_PENDING_LINK("device.link.pending.save"),

	PERSISTENCE_COMMAND_SAVE_DEVICE_PENDING_LINK_WITHOUT_OPTIMIZATION("device.link.pending.save.wo"),

	PERSISTENCE_COMMAND_LOAD_DEVICE_LINK("device.link.load"),

	PERSISTENCE_COMMAND_LOAD_DEVICE_PENDING_LINK("device.link.pending.load"),

	/**
	 * The save command carries the nested "networkKeyExchange" object; the load command carries
	 * only the access point id.
	 */
	PERSISTENCE_COMMAND_SAVE_NETWORK_KEY_EXCHANGE_DATA("accesspoint.network.key.exchange.save"),

	PERSISTENCE_COMMAND_LOAD_NETWORK_KEY_EXCHANGE_DATA("accesspoint.network.key.exchange.load"),

	PERSISTENCE_COMMAND_SAVE_BLACKLIST("blacklist.save"),

	/**
	 * The empty value makes UNKNOWN the fallback result of getByValue and gives it a string that
	 * toJson can serialise.
	 */
	UNKNOWN("");

	/**
	 * Return EventType by command value
	 * 
	 * @param pEventStringValue
	 *            the event value as string
	 * @return the PersistenceCommandType
	 */
	public static PersistenceCommandType getByValue(
			final String pEventStringValue) {
		// This is a linear scan over all constants; the first exact, case-sensitive match wins, so
		// the values must stay unique.
		for (PersistenceCommandType type : PersistenceCommandType.values()) {
			// getValue is never null, so a null argument matches no constant and yields UNKNOWN.
			if (type.getValue().equals(pEventStringValue)) {
				return type;
			}
		}
		return UNKNOWN;
	}

	/**
	 * value of this command type
	 */
	private final String value;

	/**
	 * Constructor
	 * 
	 * @param pValue
	 *            the value of the PersistenceCommandType
	 */
	PersistenceCommandType(final String pValue) {
		this.value = pValue;
	}

	/**
	 * Returns the value of the PersistenceCommandType
	 * 
	 * @return the value as string
	 */
	public String getValue() {
		return this.value;
	}

	/**
	 * Return CommandDTO for this PersistenceCommandType
	 * 
	 * @return the command dto
	 */
	public IPersistenceCommandDTO getCommandDTO() {
		// Commands without a specific DTO fall back to this base DTO, which carries only the
		// command type.
		IPersistenceCommandDTO result = new PersistenceBaseCommandDTO();
		switch (this) {
		case PERSISTENCE_COMMAND_ADD_ACESS_POINT:
		case PERSISTENCE_COMMAND_SAVE_ACESS_POINT:
		case PERSISTENCE_COMMAND_DELETE_ACESS_POINT:
		// The network key exchange load command needs only the access point id, so it uses the
		// plain access point DTO, unlike the save command.
		case PERSISTENCE_COMMAND_LOAD_NETWORK_KEY_EXCHANGE_DATA:
		case PERSISTENCE_COMMAND_LOAD_ACESS_POINT_WITH_DEVICES:
			result = new PersistenceAccessPointCommandDTO();
			break;
		case PERSISTENCE_COMMAND_ADD_DEVICE:
		case PERSISTENCE_COMMAND_SAVE_DEVICE:
		case PERSISTENCE_COMMAND_DELETE_DEVICE:
			result = new PersistenceDeviceCommandDTO();
			break;
		// The configuration load commands carry a device and channel but no values; the save
		// commands below also carry the values map.
		case PERSISTENCE_COMMAND_LOAD_DEVICE_CONFIGURATION:
		case PERSISTENCE_COMMAND_LOAD_DEVICE_PENDING_CONFIGURATION:
			result = new PersistenceDeviceChannelCommandDTO();
			break;
		case PERSISTENCE_COMMAND_SAVE_DEVICE_CONFIGURATION:
		case PERSISTENCE_COMMAND_SAVE_DEVICE_PENDING_CONFIGURATION:
		case PERSISTENCE_COMMAND_SAVE_DEVICE_PENDING_CONFIGURATION_WITHOUT_OPTIMIZATION:
			result = new PersistenceDeviceChannelValuesCommandDTO();
			break;
		// Link add, remove and load commands carry the two device and channel pairs without
		// values; only the link save commands below carry values.
		case PERSISTENCE_COMMAND_ADD_DEVICE_LINK:
		case PERSISTENCE_COMMAND_REMOVE_DEVICE_LINK:
		case PERSISTENCE_COMMAND_LOAD_DEVICE_LINK:
		case PERSISTENCE_COMMAND_LOAD_DEVICE_PENDING_LINK:
			result = new PersistenceDeviceLinkCommandDTO();
			break;
		case PERSISTENCE_COMMAND_SAVE_DEVICE_LINK:
		case PERSISTENCE_COMMAND_SAVE_DEVICE_PENDING_LINK:
		case PERSISTENCE_COMMAND_SAVE_DEVICE_PENDING_LINK_WITHOUT_OPTIMIZATION:
			result = new PersistenceDeviceLinkValuesCommandDTO();
			break;
		case PERSISTENCE_COMMAND_SAVE_NETWORK_KEY_EXCHANGE_DATA:
			result = new PersistenceAccessPointNetworkKeyExchangeCommandDTO();
			break;
		// These commands keep the base DTO, which carries only the command type. A new constant
		// needs a case here, or it silently gets the base DTO.
		case PERSISTENCE_COMMAND_LOAD_ACESS_POINTS:
		case PERSISTENCE_COMMAND_LOAD_DEVICES:
		case PERSISTENCE_COMMAND_SAVE_BLACKLIST:
		case UNKNOWN:
			/* do nothing */
		default:
			/* do nothing */
		}
		return result;
	}
}
