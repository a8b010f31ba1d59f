/*
 * Static builders that fill in the fixed parts of a ConfigurationParameter: list 1, read and write
 * access, the INTEGER physical type and an explicit converter. The caller supplies only the
 * identifier, the position and the default. Because the converter is passed in, the constructor
 * never has to choose one itself.
 */
package de.eq3.cbcs.devicedescription.channelspecification.configparameter;

import de.eq3.cbcs.devicedescription.ConfigurationParameter;
import de.eq3.cbcs.devicedescription.IOOperations;
import de.eq3.cbcs.devicedescription.LogicalType;
import de.eq3.cbcs.devicedescription.PhysicalType;
import de.eq3.cbcs.devicedescription.typeconversion.NoSuchTypeConverterException;
import de.eq3.cbcs.devicedescription.typeconversion.converter.BoolToInteger;
import de.eq3.cbcs.devicedescription.typeconversion.converter.DoubleToInteger;
import de.eq3.cbcs.devicedescription.typeconversion.converter.StringEnumToInteger;

/**
 * Builders for the read/write parameters of list 1 that differ only in name, place and default.
 */
public class GeneralConfigurationParameterFactory {

    private static final int LIST = 1;
    private static final byte READ_WRITE = IOOperations.READ | IOOperations.WRITE;

    public static ConfigurationParameter createBoolean(String id, int index, int bitOffset, boolean defaultValue) throws NoSuchTypeConverterException {
        // Stores one bit at the given offset and no whole bytes, with the range false to true;
        // BoolToInteger stores true as 1.
        return new ConfigurationParameter(id, LogicalType.BOOLEAN, PhysicalType.INTEGER, new IOOperations(READ_WRITE), new BoolToInteger(), LIST, index, bitOffset, 0, 1, defaultValue, false, true);
    }

    public static ConfigurationParameter createEnumeration(String id, int index, int bitOffset, int bitWidth, String[] names, int defaultIndex) throws NoSuchTypeConverterException {
        // Default, minimum and maximum are names taken from the array, so a defaultIndex outside 0
        // to length minus one, or an empty array, throws ArrayIndexOutOfBoundsException.
        return new ConfigurationParameter(id, LogicalType.ENUM, PhysicalType.INTEGER, new IOOperations(READ_WRITE), new StringEnumToInteger(names), LIST, index, bitOffset, 0, bitWidth, names[defaultIndex], names[0], names[names.length - 1]);
    }

    /**
     * A share from 0.0 to the maximum, stored as whole percent in one byte.
     */
    public static ConfigurationParameter createPercentDoubleParameter(String id, int index, double defaultValue, double maximum) throws NoSuchTypeConverterException {
        // Factor 100 stores 0.25 as 25, in one byte at bit offset 0.
        return new ConfigurationParameter(id, LogicalType.FLOAT, PhysicalType.INTEGER, new IOOperations(READ_WRITE), new DoubleToInteger(100.0, 0.0), LIST, index, 0, 1, 0, defaultValue, 0.0, maximum);
    }
}
