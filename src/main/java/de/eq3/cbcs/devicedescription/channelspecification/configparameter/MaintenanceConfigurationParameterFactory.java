/*
 * Builds the fixed set of maintenance configuration parameters and stores them in a map that the
 * caller supplies, keyed by parameter id plus a variant name. fillParameterList is the only entry
 * point. It calls one private factory per parameter, and each factory returns a new
 * ConfigurationParameter whose access mask holds both READ and WRITE, with either no converter or
 * one converter instance. Several ids are stored more than once under different variant names and
 * differ only in their default value. fillParameterList builds two label arrays, and each array
 * instance is shared by the start and end DST factories that receive it.
 */
package de.eq3.cbcs.devicedescription.channelspecification.configparameter;

import de.eq3.cbcs.devicedescription.ConfigurationParameter;
import de.eq3.cbcs.devicedescription.IOOperations;
import de.eq3.cbcs.devicedescription.LogicalType;
import de.eq3.cbcs.devicedescription.PhysicalType;
import de.eq3.cbcs.devicedescription.channelspecification.ParameterMapKey;
import de.eq3.cbcs.devicedescription.typeconversion.NoSuchTypeConverterException;
import de.eq3.cbcs.devicedescription.typeconversion.converter.DoubleToInteger;
import de.eq3.cbcs.devicedescription.typeconversion.converter.IntegerToInteger;
import de.eq3.cbcs.devicedescription.typeconversion.converter.IntegerToSignedInteger;
import de.eq3.cbcs.devicedescription.typeconversion.converter.StringEnumToInteger;

import java.util.HashMap;

/**
 * The Class MaintenanceConfigurationParameterFactory. Provides a factory to create the maintenance configuration
 * parameters for a device.
 *
 */
public class MaintenanceConfigurationParameterFactory {

    /**
     * Fills the configuration parameter list with the maintenance configuration parameters.
     *
     * @param configurationParameterList the map to store the parameters in
     * @throws NoSuchTypeConverterException thrown if the converters cannot be created properly.
     */
    public static void fillParameterList(final HashMap<ParameterMapKey, ConfigurationParameter> configurationParameterList) throws NoSuchTypeConverterException {
        // The map is changed in place and is not cleared first, so entries under other keys stay
        // and an entry whose key is equal under ParameterMapKey.equals is replaced. A null map
        // fails with NullPointerException at this first put. If a factory throws
        // NoSuchTypeConverterException partway through, the entries already put stay in the map.
        configurationParameterList.put(new ParameterMapKey("BURST_RX", "default"), createBoolean("BURST_RX", 1));
        configurationParameterList.put(new ParameterMapKey("LOW_BAT_LIMIT", "default"), createLowBatLimit());
        configurationParameterList.put(new ParameterMapKey("DAYLIGHT_SAVINGS_TIME", "default"), createDaylightSavingTime());
        configurationParameterList.put(new ParameterMapKey("ENABLE_ROUTING", "default"), createEnableRouting());
        configurationParameterList.put(new ParameterMapKey("LOCAL_RESET_DISABLED", "default"), createLocalResetDisabled());
        configurationParameterList.put(new ParameterMapKey("DUTYCYCLE_LIMIT", "default"), createDutyCycleLimit());
        // CYCLIC_INFO_MSG gets two entries on list number 8 that differ only in the default
        // passed: 1 for the "default" variant and 0 for "rc".
        configurationParameterList.put(new ParameterMapKey("CYCLIC_INFO_MSG", "default"), create8bitInteger("CYCLIC_INFO_MSG", 8, 1));
        configurationParameterList.put(new ParameterMapKey("CYCLIC_INFO_MSG", "rc"), create8bitInteger("CYCLIC_INFO_MSG", 8, 0));
        configurationParameterList.put(new ParameterMapKey("CYCLIC_INFO_MSG_DIS", "default"), create8bitInteger("CYCLIC_INFO_MSG_DIS", 9, 1));
        configurationParameterList.put(new ParameterMapKey("CYCLIC_INFO_MSG_DIS", "cts-rc"), create8bitInteger("CYCLIC_INFO_MSG_DIS", 9, 0));
        // The four CYCLIC_INFO_MSG_DIS variants share list number 9 and differ only in their
        // defaults: 1, 0, 20 and 21.
        configurationParameterList.put(new ParameterMapKey("CYCLIC_INFO_MSG_DIS", "cts-opt"), create8bitInteger("CYCLIC_INFO_MSG_DIS", 9, 20));
        configurationParameterList.put(new ParameterMapKey("CYCLIC_INFO_MSG_DIS", "sd"), create8bitInteger("CYCLIC_INFO_MSG_DIS", 9, 21));
        configurationParameterList.put(new ParameterMapKey("CYCLIC_INFO_MSG_DIS_UNCHANGED", "default"), create8bitInteger("CYCLIC_INFO_MSG_DIS_UNCHANGED", 10, 0));
        // The "sm" and "wth" variants are built with identical arguments, default 20, so they hold
        // separate but equal-valued parameter objects.
        configurationParameterList.put(new ParameterMapKey("CYCLIC_INFO_MSG_DIS_UNCHANGED", "sm"), create8bitInteger("CYCLIC_INFO_MSG_DIS_UNCHANGED", 10, 20));
        configurationParameterList.put(new ParameterMapKey("CYCLIC_INFO_MSG_DIS_UNCHANGED", "wth"), create8bitInteger("CYCLIC_INFO_MSG_DIS_UNCHANGED", 10, 20));
        configurationParameterList.put(new ParameterMapKey("CYCLIC_INFO_MSG_DIS_UNCHANGED", "sd"), create8bitInteger("CYCLIC_INFO_MSG_DIS_UNCHANGED", 10, 21));
        // Unlike the other integer entries, this one comes from a dedicated factory whose last
        // value is Integer.MAX_VALUE rather than 0xFF.
        configurationParameterList.put(new ParameterMapKey("CYCLIC_INFO_MSG_OVERDUE_THRESHOLD", "default"), createCyclicInfoMsgOverdueThreshold());
        configurationParameterList.put(new ParameterMapKey("ARR_TIMEOUT", "default"), create8bitInteger("ARR_TIMEOUT", 11, 10));
        configurationParameterList.put(new ParameterMapKey("CHILDLOCK", "default"), createBoolean("CHILDLOCK", 12));
        configurationParameterList.put(new ParameterMapKey("GLOBAL_BUTTON_LOCK", "default"), createBoolean("GLOBAL_BUTTON_LOCK", 13));
        // UTC_OFFSET and UTC_DST_OFFSET share converter settings and bounds. Only the list number
        // (15 and 16) and the default (60 and 120) differ.
        configurationParameterList.put(new ParameterMapKey("UTC_OFFSET", "default"), createUTCOffset());
        configurationParameterList.put(new ParameterMapKey("UTC_DST_OFFSET", "default"), createUTCDSTOffset());
        configurationParameterList.put(new ParameterMapKey("DST_END_MONTH", "default"), createDSTEndMonth());
        configurationParameterList.put(new ParameterMapKey("DST_START_MONTH", "default"), createDSTStartMonth());
        // The end and start week-of-month factories both receive this same array instance, so a
        // change to its contents would reach both converters. Its leading "RESERVED" label is not
        // among the three label values those factories pass.
        String[] weeksOfMonth = { "RESERVED", "1.WEEK", "2.WEEK", "3.WEEK", "4.WEEK", "LAST" };
        configurationParameterList.put(new ParameterMapKey("DST_END_WEEK_OF_MONTH", "default"), createDSTEndWeekOfMonth(weeksOfMonth));
        configurationParameterList.put(new ParameterMapKey("DST_START_WEEK_OF_MONTH", "default"), createDSTStartWeekOfMonth(weeksOfMonth));
        // One instance of these seven labels goes to both day-of-week factories. Their last two
        // arguments are "SUNDAY" and "SATURDAY", the first and last entries here.
        String[] weekdays = { "SUNDAY", "MONDAY", "TUESDAY", "WEDNESDAY", "THURSDAY", "FRIDAY", "SATURDAY" };
        configurationParameterList.put(new ParameterMapKey("DST_END_DAY_OF_WEEK", "default"), createDSTEndDayOfWeek(weekdays));
        configurationParameterList.put(new ParameterMapKey("DST_START_DAY_OF_WEEK", "default"), createDSTStartDayOfWeek(weekdays));
        configurationParameterList.put(new ParameterMapKey("DST_END_TIME", "default"), createDSTEndTimeOfDay());
        configurationParameterList.put(new ParameterMapKey("DST_START_TIME", "default"), createDSTStartTimeOfDay());
        configurationParameterList.put(new ParameterMapKey("ROUTER_MODULE_ENABLED", "default"), createRouterModeEnabled());
        // Uses list number 23 through the generic 8-bit factory, with the same default of 10 as
        // ARR_TIMEOUT.
        configurationParameterList.put(new ParameterMapKey("BACKLIGHT_ON_TIME", "default"), create8bitInteger("BACKLIGHT_ON_TIME", 23, 10));
    }

    /**
     * The logical type is FLOAT and the physical type is INTEGER, bridged by DoubleToInteger(10.0,
     * 0.0). The default 2.2 lies between the last two values, 0.0 and 25.2.
     */
    private static ConfigurationParameter createLowBatLimit() throws NoSuchTypeConverterException {
        // The mask starts as READ and WRITE is OR-ed in, so the byte holds both flags. Every
        // factory in this class builds its mask the same way.
        byte ops = IOOperations.READ;
        ops |= IOOperations.WRITE;
        return new ConfigurationParameter("LOW_BAT_LIMIT", LogicalType.FLOAT, PhysicalType.INTEGER, new IOOperations(ops), new DoubleToInteger(10.0, 0.0), 0, 5, 0, 1, 0, 2.2, 0.0, 25.2);
    }

    /**
     * Shared factory for plain integer parameters. Callers choose the id, list number and default,
     * while the converter is null and the last two values are fixed at 0 and 0xFF (255), the
     * unsigned byte range. For example, ("ARR_TIMEOUT", 11, 10) yields default 10 alongside 0 and
     * 255.
     */
    private static ConfigurationParameter create8bitInteger(final String id, final int listNumber, final int defaultValue) throws NoSuchTypeConverterException {
        byte ops = IOOperations.READ;
        ops |= IOOperations.WRITE;
        return new ConfigurationParameter(id, LogicalType.INTEGER, PhysicalType.INTEGER, new IOOperations(ops), null, 0, listNumber, 0, 1, 0, defaultValue, 0, 0xFF);
    }

    /**
     * Boolean counterpart of create8bitInteger: it always uses default false with false and true
     * as the last two values, and no converter. fillParameterList passes list numbers 1, 12 and
     * 13.
     */
    private static ConfigurationParameter createBoolean(final String id, final int listNumber) throws NoSuchTypeConverterException {
        byte ops = IOOperations.READ;
        ops |= IOOperations.WRITE;
        return new ConfigurationParameter(id, LogicalType.BOOLEAN, PhysicalType.INTEGER, new IOOperations(ops), null, 0, listNumber, 0, 1, 0, false, false, true);
    }

    /**
     * DAYLIGHT_SAVINGS_TIME, ENABLE_ROUTING and LOCAL_RESET_DISABLED all pass 6 in the list-number
     * position. They differ in the next argument (2, 1 and 0), and all follow it with 0 and 1
     * where createBoolean passes 1 and 0.
     */
    private static ConfigurationParameter createDaylightSavingTime() throws NoSuchTypeConverterException {
        byte ops = IOOperations.READ;
        ops |= IOOperations.WRITE;
        return new ConfigurationParameter("DAYLIGHT_SAVINGS_TIME", LogicalType.BOOLEAN, PhysicalType.INTEGER, new IOOperations(ops), null, 0, 6, 2, 0, 1, true, false, true);
    }

    private static ConfigurationParameter createEnableRouting() throws NoSuchTypeConverterException {
        byte ops = IOOperations.READ;
        ops |= IOOperations.WRITE;
        // Default true, the same as DAYLIGHT_SAVINGS_TIME, with which it shares list 6.
        return new ConfigurationParameter("ENABLE_ROUTING", LogicalType.BOOLEAN, PhysicalType.INTEGER, new IOOperations(ops), null, 0, 6, 1, 0, 1, true, false, true);
    }

    private static ConfigurationParameter createLocalResetDisabled() throws NoSuchTypeConverterException {
        byte ops = IOOperations.READ;
        ops |= IOOperations.WRITE;
        // Default false, unlike the two other list-6 booleans above.
        return new ConfigurationParameter("LOCAL_RESET_DISABLED", LogicalType.BOOLEAN, PhysicalType.INTEGER, new IOOperations(ops), null, 0, 6, 0, 0, 1, false, false, true);
    }

    private static ConfigurationParameter createDutyCycleLimit() throws NoSuchTypeConverterException {
        byte ops = IOOperations.READ;
        ops |= IOOperations.WRITE;
        // Passes a no-argument IntegerToInteger instead of null. The default 180 lies inside
        // 0..255, given as the last two values.
        return new ConfigurationParameter("DUTYCYCLE_LIMIT", LogicalType.INTEGER, PhysicalType.INTEGER, new IOOperations(ops), new IntegerToInteger(), 0, 7, 0, 1, 0, 180, 0, 255);
    }

    private static ConfigurationParameter createCyclicInfoMsgOverdueThreshold() throws NoSuchTypeConverterException {
        byte ops = IOOperations.READ;
        ops |= IOOperations.WRITE;
        // Passes -1 where the other factories pass 0 or 10. It also passes 0 in the list-number
        // position and 4 where create8bitInteger passes 1.
        return new ConfigurationParameter("CYCLIC_INFO_MSG_OVERDUE_THRESHOLD", LogicalType.INTEGER, PhysicalType.INTEGER, new IOOperations(ops), null, -1, 0, 0, 4, 0, 2, 0, Integer.MAX_VALUE);
    }

    private static ConfigurationParameter createUTCOffset() throws NoSuchTypeConverterException {
        byte ops = IOOperations.READ;
        ops |= IOOperations.WRITE;
        // 60.0d / 900.0d evaluates to 1/15, about 0.0667, and 7 goes both to the converter and to
        // the slot where the booleans pass 1. The bounds -720 and 720 are ±48 × 15 and the default
        // 60 is 4 × 15, so all three are multiples of 15.
        return new ConfigurationParameter("UTC_OFFSET", LogicalType.INTEGER, PhysicalType.INTEGER, new IOOperations(ops), new IntegerToSignedInteger((60.0d / 900.0d), 0.0d, 7), 0, 15, 0, 0, 7, 60, -720, 720);
    }

    private static ConfigurationParameter createUTCDSTOffset() throws NoSuchTypeConverterException {
        byte ops = IOOperations.READ;
        ops |= IOOperations.WRITE;
        // Same as UTC_OFFSET apart from list 16 and the default 120, which is 8 × 15.
        return new ConfigurationParameter("UTC_DST_OFFSET", LogicalType.INTEGER, PhysicalType.INTEGER, new IOOperations(ops), new IntegerToSignedInteger((60.0d / 900.0d), 0.0d, 7), 0, 16, 0, 0, 7, 120, -720, 720);
    }

    private static ConfigurationParameter createDSTEndMonth() throws NoSuchTypeConverterException {
        byte ops = IOOperations.READ;
        ops |= IOOperations.WRITE;
        // Month values run 1..12 with default 10. This entry shares list number 17 with
        // DST_END_WEEK_OF_MONTH, which passes 4 in the following slot instead of 0.
        return new ConfigurationParameter("DST_END_MONTH", LogicalType.INTEGER, PhysicalType.INTEGER, new IOOperations(ops), null, 0, 17, 0, 0, 4, 10, 1, 12);
    }

    private static ConfigurationParameter createDSTStartMonth() throws NoSuchTypeConverterException {
        byte ops = IOOperations.READ;
        ops |= IOOperations.WRITE;
        // Mirrors the end month on list 18 with default 3, and shares that list with
        // DST_START_WEEK_OF_MONTH.
        return new ConfigurationParameter("DST_START_MONTH", LogicalType.INTEGER, PhysicalType.INTEGER, new IOOperations(ops), null, 0, 18, 0, 0, 4, 3, 1, 12);
    }

    private static ConfigurationParameter createDSTEndWeekOfMonth(final String[] weeksOfMonth) throws NoSuchTypeConverterException {
        byte ops = IOOperations.READ;
        ops |= IOOperations.WRITE;
        // The default and the last value are both "LAST", the sixth label, and the other label
        // passed is "1.WEEK".
        return new ConfigurationParameter("DST_END_WEEK_OF_MONTH", LogicalType.ENUM, PhysicalType.INTEGER, new IOOperations(ops), new StringEnumToInteger(weeksOfMonth), 0, 17, 4, 0, 3, "LAST", "1.WEEK", "LAST");
    }

    private static ConfigurationParameter createDSTStartWeekOfMonth(final String[] weeksOfMonth) throws NoSuchTypeConverterException {
        byte ops = IOOperations.READ;
        ops |= IOOperations.WRITE;
        // Identical to the end variant except for the id and list number 18.
        return new ConfigurationParameter("DST_START_WEEK_OF_MONTH", LogicalType.ENUM, PhysicalType.INTEGER, new IOOperations(ops), new StringEnumToInteger(weeksOfMonth), 0, 18, 4, 0, 3, "LAST", "1.WEEK", "LAST");
    }

    private static ConfigurationParameter createDSTEndDayOfWeek(final String[] weekdays) throws NoSuchTypeConverterException {
        byte ops = IOOperations.READ;
        ops |= IOOperations.WRITE;
        // Shares list 19 with the start day of week. The slot after the list number is 3 here and
        // 0 there.
        return new ConfigurationParameter("DST_END_DAY_OF_WEEK", LogicalType.ENUM, PhysicalType.INTEGER, new IOOperations(ops), new StringEnumToInteger(weekdays), 0, 19, 3, 0, 3, "SUNDAY", "SUNDAY", "SATURDAY");
    }

    private static ConfigurationParameter createDSTStartDayOfWeek(final String[] weekdays) throws NoSuchTypeConverterException {
        byte ops = IOOperations.READ;
        ops |= IOOperations.WRITE;
        // Same labels, default and bounds as the end day of week, so only the id and the slot
        // after the list number differ.
        return new ConfigurationParameter("DST_START_DAY_OF_WEEK", LogicalType.ENUM, PhysicalType.INTEGER, new IOOperations(ops), new StringEnumToInteger(weekdays), 0, 19, 0, 0, 3, "SUNDAY", "SUNDAY", "SATURDAY");
    }

    private static ConfigurationParameter createDSTEndTimeOfDay() throws NoSuchTypeConverterException {
        byte ops = IOOperations.READ;
        ops |= IOOperations.WRITE;
        // Uses the same 1/15 factor as the UTC offsets, but through a two-argument
        // IntegerToInteger. The upper value 1425 is 95 × 15 and the default 180 is 12 × 15.
        return new ConfigurationParameter("DST_END_TIME", LogicalType.INTEGER, PhysicalType.INTEGER, new IOOperations(ops), new IntegerToInteger((60.0d / 900.0d), 0.0d), 0, 20, 0, 0, 7, 180, 0, 1425);
    }

    private static ConfigurationParameter createDSTStartTimeOfDay() throws NoSuchTypeConverterException {
        byte ops = IOOperations.READ;
        ops |= IOOperations.WRITE;
        // The start default of 120 (8 × 15) sits on list 21, against 180 on list 20 for the end.
        return new ConfigurationParameter("DST_START_TIME", LogicalType.INTEGER, PhysicalType.INTEGER, new IOOperations(ops), new IntegerToInteger((60.0d / 900.0d), 0.0d), 0, 21, 0, 0, 7, 120, 0, 1425);
    }

    private static ConfigurationParameter createRouterModeEnabled() throws NoSuchTypeConverterException {
        byte ops = IOOperations.READ;
        ops |= IOOperations.WRITE;
        // Passes 10 and 1 where most factories pass 0 and a list number, with default false
        // between false and true.
        return new ConfigurationParameter("ROUTER_MODULE_ENABLED", LogicalType.BOOLEAN, PhysicalType.INTEGER, new IOOperations(ops), null, 10, 1, 0, 0, 1, false, false, true);
    }

}
