/*
 * Registers the climate channel's configuration parameters in a caller-supplied map. Each entry is
 * keyed by parameter name plus a variant string such as "default", "wth2", "rbga" or "default-8",
 * so one name can carry different defaults per variant. fillParameterList builds each entry either
 * through the creators in this class or through GeneralConfigurationParameterFactory. Several
 * parameters share one list index and differ only in the position argument that follows it, so
 * positions and bit widths must stay disjoint when one is edited. HashMap.put replaces on an equal
 * key, so a repeated name and variant pair would drop the earlier entry.
 */
package de.eq3.cbcs.devicedescription.channelspecification.configparameter;

import de.eq3.cbcs.devicedescription.ConfigurationParameter;
import de.eq3.cbcs.devicedescription.IOOperations;
import de.eq3.cbcs.devicedescription.LogicalType;
import de.eq3.cbcs.devicedescription.PhysicalType;
import de.eq3.cbcs.devicedescription.channelspecification.ParameterMapKey;
import de.eq3.cbcs.devicedescription.typeconversion.NoSuchTypeConverterException;
import de.eq3.cbcs.devicedescription.typeconversion.converter.BoolToInteger;
import de.eq3.cbcs.devicedescription.typeconversion.converter.DoubleToInteger;
import de.eq3.cbcs.devicedescription.typeconversion.converter.IntegerToInteger;
import de.eq3.cbcs.devicedescription.typeconversion.converter.StringEnumToInteger;

import java.util.HashMap;

public class ClimateGeneralConfigurationParameterFactory {

    /**
     * Adds to the given map without clearing it, so entries under other keys survive. A null map
     * fails on the first put. A NoSuchTypeConverterException from any creator propagates and
     * leaves the map holding only the entries put before it.
     */
    public static void fillParameterList(HashMap<ParameterMapKey, ConfigurationParameter> configurationParameterList) throws NoSuchTypeConverterException {

        // Temperatures go through createTemperature, which scales by 2 into 6 bits: 21.0 becomes
        // 42. The largest 6-bit value, 63, stands for 31.5, so every maximum here fits (the
        // highest, 30.5, gives 61).
        configurationParameterList.put(new ParameterMapKey("TEMPERATURE_COMFORT", "default"), ClimateGeneralConfigurationParameterFactory.createTemperature("TEMPERATURE_COMFORT", 21.0, 15.0, 30.0, 1, 0x03));
        configurationParameterList.put(new ParameterMapKey("TEMPERATURE_LOWERING", "default"), ClimateGeneralConfigurationParameterFactory.createTemperature("TEMPERATURE_LOWERING", 17.0, 5.0, 25.0, 1, 0x04));
        // The three TEMPERATURE_MINIMUM variants share range and index 0x05 and differ only in
        // default (4.5, then 5.0 for "wth2", then 10.0 for "rbga"), so a lookup must pass the
        // matching variant string to get its default.
        configurationParameterList.put(new ParameterMapKey("TEMPERATURE_MINIMUM", "default"), ClimateGeneralConfigurationParameterFactory.createTemperature("TEMPERATURE_MINIMUM", 4.5, 4.5, 14.5, 1, 0x05));
        configurationParameterList.put(new ParameterMapKey("TEMPERATURE_MINIMUM", "wth2"), ClimateGeneralConfigurationParameterFactory.createTemperature("TEMPERATURE_MINIMUM", 5.0, 4.5, 14.5, 1, 0x05));
        configurationParameterList.put(new ParameterMapKey("TEMPERATURE_MINIMUM", "rbga"), ClimateGeneralConfigurationParameterFactory.createTemperature("TEMPERATURE_MINIMUM", 10.0, 4.5, 14.5, 1, 0x05));
        configurationParameterList.put(new ParameterMapKey("TEMPERATURE_MAXIMUM", "default"), ClimateGeneralConfigurationParameterFactory.createTemperature("TEMPERATURE_MAXIMUM", 30.5, 15.0, 30.5, 1, 0x06));
        configurationParameterList.put(new ParameterMapKey("TEMPERATURE_MAXIMUM", "wth2"), ClimateGeneralConfigurationParameterFactory.createTemperature("TEMPERATURE_MAXIMUM", 30.0, 15.0, 30.5, 1, 0x06));
        configurationParameterList.put(new ParameterMapKey("TEMPERATURE_MAXIMUM", "rbga"), ClimateGeneralConfigurationParameterFactory.createTemperature("TEMPERATURE_MAXIMUM", 30.0, 15.0, 30.5, 1, 0x06));
        // These three booleans take one bit each at positions 0x06, 0x05 and 0x04 of index 0x0C.
        // TEMPERATURE_OFFSET takes 4 bits from position 0 of the same index, so the four fields
        // fill bits 0 to 6 with no overlap.
        configurationParameterList.put(new ParameterMapKey("SHOW_HUMIDITY", "default"), ClimateGeneralConfigurationParameterFactory.createShowHumidity());
        configurationParameterList.put(new ParameterMapKey("SHOW_SET_TEMPERATURE", "default"), ClimateGeneralConfigurationParameterFactory.createShowSetPointTemperature());
        configurationParameterList.put(new ParameterMapKey("BUTTON_RESPONSE_WITHOUT_BACKLIGHT", "default"), ClimateGeneralConfigurationParameterFactory.createButtonResponseWithoutBacklight());
        configurationParameterList.put(new ParameterMapKey("TEMPERATURE_OFFSET", "default"), ClimateGeneralConfigurationParameterFactory.createTemperatureOffset());
        configurationParameterList.put(new ParameterMapKey("TEMPERATURE_WINDOW_OPEN", "default"), ClimateGeneralConfigurationParameterFactory.createTemperature("TEMPERATURE_WINDOW_OPEN", 12.0, 5.0, 30.0, 1, 0x07));
        // The "default-8" variant reuses index 0x07 and the same range, and only lowers the
        // default from 12.0 to 8.0.
        configurationParameterList.put(new ParameterMapKey("TEMPERATURE_WINDOW_OPEN", "default-8"), ClimateGeneralConfigurationParameterFactory.createTemperature("TEMPERATURE_WINDOW_OPEN", 8.0, 5.0, 30.0, 1, 0x07));
        // TEMPERATUREFALL_VALUE and TEMPERATUREFALL_MODUS share index 0x08; see their creators for
        // how the bits divide.
        configurationParameterList.put(new ParameterMapKey("TEMPERATUREFALL_VALUE","default"), ClimateGeneralConfigurationParameterFactory.createTemperatureFallValue());
        configurationParameterList.put(new ParameterMapKey("TEMPERATUREFALL_MODUS", "default"), ClimateGeneralConfigurationParameterFactory.createTemperatureFallModus());
        configurationParameterList.put(new ParameterMapKey("DECALCIFICATION_WEEKDAY", "default"), ClimateGeneralConfigurationParameterFactory.createDecalcificationWeekday());
        configurationParameterList.put(new ParameterMapKey("DECALCIFICATION_TIME", "default"), ClimateGeneralConfigurationParameterFactory.createDecalcificationTime());
        // Both boost parameters live at index 0x0D, with the period above the position; see their
        // creators.
        configurationParameterList.put(new ParameterMapKey("BOOST_TIME_PERIOD", "default"), ClimateGeneralConfigurationParameterFactory.createBoostTimePeriod());
        configurationParameterList.put(new ParameterMapKey("BOOST_POSITION", "default"), ClimateGeneralConfigurationParameterFactory.createBoostPosition() );
        configurationParameterList.put(new ParameterMapKey("MIN_MAX_VALUE_NOT_RELEVANT_FOR_MANU_MODE", "default"), GeneralConfigurationParameterFactory.createBoolean("MIN_MAX_VALUE_NOT_RELEVANT_FOR_MANU_MODE", 0x11, 0x6, false));
        configurationParameterList.put(new ParameterMapKey("BOOST_AFTER_WINDOW_OPEN", "default"), GeneralConfigurationParameterFactory.createBoolean("BOOST_AFTER_WINDOW_OPEN", 0x11, 0x5, false));
        configurationParameterList.put(new ParameterMapKey("OPTIMUM_START_STOP", "default"), GeneralConfigurationParameterFactory.createBoolean("OPTIMUM_START_STOP", 0x11, 0x0, false));
        String[] heatinCoolingEnumValues={"HEATING","COOLING"};
        configurationParameterList.put(new ParameterMapKey("HEATING_COOLING", "default"), GeneralConfigurationParameterFactory.createEnumeration("HEATING_COOLING", 0x12, 0x07, 1, heatinCoolingEnumValues, 0));
        
        configurationParameterList.put(new ParameterMapKey("TWO_POINT_HYSTERESIS", "default"), ClimateGeneralConfigurationParameterFactory.createTwoPointHysteresisParameter());
		// With factor 2, the frost range 1.5 to 10.0 is stored as 3 to 20, and the default 8.0 as
		// 16.
		configurationParameterList.put(new ParameterMapKey("FROST_PROTECTION_TEMPERATURE", "default"), ClimateGeneralConfigurationParameterFactory.createTemperature("FROST_PROTECTION_TEMPERATURE", 8.0, 1.5, 10.0, 1, 0x18));
        configurationParameterList.put(new ParameterMapKey("TEMPERATURE_COMFORT_COOLING", "default"), ClimateGeneralConfigurationParameterFactory.createTemperature("TEMPERATURE_COMFORT_COOLING", 21.0, 5.0, 25.0, 1, 0x1B));
        configurationParameterList.put(new ParameterMapKey("TEMPERATURE_LOWERING_COOLING", "default"), ClimateGeneralConfigurationParameterFactory.createTemperature("TEMPERATURE_LOWERING_COOLING", 23.0, 15.0, 30.0, 1, 0x1C));
        // One names array is fetched once and handed to both prioritization entries, so both offer
        // the same value list.
        String[] modePrioritizationEnumValues=ModePrioritization.getNames();
        configurationParameterList.put(new ParameterMapKey("MANU_MODE_PRIORITIZATION", "default"), GeneralConfigurationParameterFactory.createEnumeration("MANU_MODE_PRIORITIZATION", 0x14, 0x03, 3, modePrioritizationEnumValues, 1));
        configurationParameterList.put(new ParameterMapKey("PARTY_MODE_PRIORITIZATION", "default"), GeneralConfigurationParameterFactory.createEnumeration("PARTY_MODE_PRIORITIZATION", 0x14, 0x00, 3, modePrioritizationEnumValues, 1));
        String[] pumpControlEnumValues=HeatingPumpControl.getNames();
        configurationParameterList.put(new ParameterMapKey("HEATING_PUMP_CONTROL", "default"), GeneralConfigurationParameterFactory.createEnumeration("HEATING_PUMP_CONTROL", 0x19, 0x02, 1, pumpControlEnumValues, 1));
        String[] loadtypeEnumValues=HeatingLoadType.getNames();
        configurationParameterList.put(new ParameterMapKey("HEATING_LOAD_TYPE", "default"), GeneralConfigurationParameterFactory.createEnumeration("HEATING_LOAD_TYPE", 0x19, 0x01, 1, loadtypeEnumValues, 0));
        String[] valveTypeEnumValues=HeatingValveType.getNames();
        configurationParameterList.put(new ParameterMapKey("HEATING_VALVE_TYPE", "default"), GeneralConfigurationParameterFactory.createEnumeration("HEATING_VALVE_TYPE", 0x19, 0x00, 1, valveTypeEnumValues, 0));
        configurationParameterList.put(new ParameterMapKey("HEATING_EMERGENCY_PWM_SIGNAL", "default"), GeneralConfigurationParameterFactory.createPercentDoubleParameter("HEATING_EMERGENCY_PWM_SIGNAL", 0x1A, 0.25, 1.0));
        configurationParameterList.put(new ParameterMapKey("COOLING_EMERGENCY_PWM_SIGNAL", "default"), GeneralConfigurationParameterFactory.createPercentDoubleParameter("COOLING_EMERGENCY_PWM_SIGNAL", 0x20, 0.0, 1.0));

    }

    private static ConfigurationParameter createShowHumidity() throws NoSuchTypeConverterException {
        // READ and WRITE are OR-ed into one flag byte; every creator in this class does the same,
        // so all parameters built here are read-write.
        byte ops = IOOperations.READ;
        ops |= IOOperations.WRITE;
        // Default false within the range false to true, stored as a single bit through
        // BoolToInteger.
        return new ConfigurationParameter("SHOW_HUMIDITY", LogicalType.BOOLEAN, PhysicalType.INTEGER, new IOOperations(ops), new BoolToInteger(), 1, 0x0C, 0x06, 0, 1, false, false, true);
    }

    private static ConfigurationParameter createShowSetPointTemperature() throws NoSuchTypeConverterException {
        byte ops = IOOperations.READ;
        ops |= IOOperations.WRITE;
        return new ConfigurationParameter("SHOW_SET_TEMPERATURE", LogicalType.BOOLEAN, PhysicalType.INTEGER, new IOOperations(ops), new BoolToInteger(), 1, 0x0C, 0x05, 0, 1, false, false, true);
    }

    private static ConfigurationParameter createButtonResponseWithoutBacklight() throws NoSuchTypeConverterException {
        byte ops = IOOperations.READ;
        ops |= IOOperations.WRITE;
        return new ConfigurationParameter("BUTTON_RESPONSE_WITHOUT_BACKLIGHT", LogicalType.BOOLEAN, PhysicalType.INTEGER, new IOOperations(ops), new BoolToInteger(), 1, 0x0C, 0x04, 0, 1, false, false, true);
    }

    /**
     * With factor 2, the range -3.5 to 3.5 covers 15 steps, exactly what 4 bits (0 to 15) hold,
     * and the second converter value 7 equals 3.5 times 2. Widening the range, or changing that 7,
     * can push values outside the 4 bits.
     */
    private static ConfigurationParameter createTemperatureOffset() throws NoSuchTypeConverterException {
        byte ops = IOOperations.READ;
        ops |= IOOperations.WRITE;
        return new ConfigurationParameter("TEMPERATURE_OFFSET", LogicalType.FLOAT, PhysicalType.INTEGER, new IOOperations(ops), new DoubleToInteger(2.0, 7.0), 1, 0x0C, 0, 0, 4, 0.0, -3.5, 3.5);
    }

    /**
     * Shares index 0x08 with TEMPERATUREFALL_MODUS, which has 0x05 in the following position, so
     * its 5 bits below it hold up to 2.5 (25 with the factor 10). Default 1.4 lies within 0.5 to 2.5.
     */
    private static ConfigurationParameter createTemperatureFallValue() throws NoSuchTypeConverterException {
        byte ops = IOOperations.READ;
        ops |= IOOperations.WRITE;
        return new ConfigurationParameter("TEMPERATUREFALL_VALUE", LogicalType.FLOAT, PhysicalType.INTEGER, new IOOperations(ops), new DoubleToInteger(10.0,0.0), 1, 0x08, 0, 0, 5, 1.4, 0.5,2.5);
    }

    private static ConfigurationParameter createDecalcificationWeekday() throws NoSuchTypeConverterException {
        byte ops = IOOperations.READ;
        ops |= IOOperations.WRITE;
        String[] enumStrings = new String[] {"SUNDAY", "MONDAY", "TUESDAY", "WEDNESDAY", "THURSDAY", "FRIDAY", "SATURDAY"};
        return new ConfigurationParameter("DECALCIFICATION_WEEKDAY", LogicalType.ENUM, PhysicalType.INTEGER, new IOOperations(ops), new StringEnumToInteger(enumStrings), 1, 0x0a, 0, 0, 3,"SATURDAY", "SUNDAY", "SATURDAY");
    }

    /**
     * No converter is passed. The range 0 to 47 and the default 22 must fit the 6-bit width, whose
     * largest value is 63.
     */
    private static ConfigurationParameter createDecalcificationTime() throws NoSuchTypeConverterException {
        byte ops = IOOperations.READ;
        ops |= IOOperations.WRITE;
        return new ConfigurationParameter("DECALCIFICATION_TIME", LogicalType.INTEGER, PhysicalType.INTEGER, new IOOperations(ops), null, 1, 0x0b, 0, 0, 6, 22, 0, 47);
    }

    /**
     * Five names in 3 bits starting at position 0x05 take bits 5 to 7 of index 0x08, directly
     * above the 5-bit TEMPERATUREFALL_VALUE. A list longer than 8 names would no longer fit 3
     * bits. The default and the maximum are both "AKTIV".
     */
    private static ConfigurationParameter createTemperatureFallModus() throws NoSuchTypeConverterException {
        byte ops = IOOperations.READ;
        ops |= IOOperations.WRITE;
        String[] enumStrings = new String[] {"DEAKTIV", "AUTOMODE", "AUTO_MANUMODE", "AUTO_PARTYMODE", "AKTIV"};
        return new ConfigurationParameter("TEMPERATUREFALL_MODUS", LogicalType.ENUM, PhysicalType.INTEGER, new IOOperations(ops), new StringEnumToInteger(enumStrings), 1, 0x08, 0x05, 0, 3, "AKTIV", "DEAKTIV", "AKTIV");
    }

    /**
     * Public so other factories can reuse it. liste and liste_index choose the list and index,
     * while position 0 and a 6-bit width are fixed, so each index holds only one temperature.
     * Values are scaled by 2 with the converter's second value 0, so precision is 0.5 degree steps
     * (22.5 becomes 45).
     */
    public static ConfigurationParameter createTemperature(String paramName, double defaultValue, double minimumValue, double maximumValue, int liste, int liste_index) throws NoSuchTypeConverterException {
        byte ops = IOOperations.READ;
        ops |= IOOperations.WRITE;
        return new ConfigurationParameter(paramName, LogicalType.FLOAT, PhysicalType.INTEGER, new IOOperations(ops), new DoubleToInteger(2.0, 0.0), liste, liste_index, 0, 0, 6, defaultValue, minimumValue, maximumValue);
    }

    /**
     * Factor 0.2 turns 0 to 30 into 0 to 6, and the default 5 into 1; 3 bits (0 to 7) at position
     * 0x05 hold this. Those bits sit above BOOST_POSITION at index 0x0D.
     */
    private static ConfigurationParameter createBoostTimePeriod() throws NoSuchTypeConverterException {
        byte ops = IOOperations.READ;
        ops |= IOOperations.WRITE;
        return new ConfigurationParameter("BOOST_TIME_PERIOD", LogicalType.INTEGER, PhysicalType.INTEGER, new IOOperations(ops), new IntegerToInteger(0.2,0.0), 1, 0x0D, 0x05, 0, 3, 5, 0, 30);
    }

    /**
     * Factor 0.2 turns 0 to 100 into 0 to 20, and the default 80 into 16. That fits 5 bits (0 to
     * 31) from position 0, below BOOST_TIME_PERIOD's bits 5 to 7.
     */
    private static ConfigurationParameter createBoostPosition() throws NoSuchTypeConverterException {
        byte ops = IOOperations.READ;
        ops |= IOOperations.WRITE;
        return new ConfigurationParameter("BOOST_POSITION", LogicalType.INTEGER, PhysicalType.INTEGER, new IOOperations(ops), new IntegerToInteger(0.2,0.0), 1, 0x0D, 0x00, 0, 5, 80, 0, 100);
    }
    
	/**
	 * Uses factor 10, so 0.4 becomes 4 and 2.0 becomes 20. Unlike the other creators here, it
	 * passes 1 then 0 after the position instead of 0 and a bit count. Its index 0x12 is also the
	 * first number passed for HEATING_COOLING.
	 */
	private static ConfigurationParameter createTwoPointHysteresisParameter() throws NoSuchTypeConverterException {
		byte ops = IOOperations.READ;
        ops |= IOOperations.WRITE;
       return new ConfigurationParameter("TWO_POINT_HYSTERESIS", LogicalType.FLOAT, PhysicalType.INTEGER, new IOOperations(ops), new DoubleToInteger(10.0,0.0), 1, 0x12, 0, 1, 0, 0.4, 0.0,2.0);
	}


}
