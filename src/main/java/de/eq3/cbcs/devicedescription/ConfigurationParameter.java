/*
 * Describes where and how one configuration value lives on a device, and carries the converter
 * that maps it between its backend form and the raw integer. Every field is final and set once in
 * the constructor. When no converter is passed, defaultConverter picks one from the logical and
 * physical type, so construction can fail with NoSuchTypeConverterException. Only the id, the
 * converter and the default value are readable; toString prints the rest but not the converter.
 */
package de.eq3.cbcs.devicedescription;

import de.eq3.cbcs.devicedescription.typeconversion.NoSuchTypeConverterException;
import de.eq3.cbcs.devicedescription.typeconversion.TypeConverter;
import de.eq3.cbcs.devicedescription.typeconversion.converter.BoolToInteger;
import de.eq3.cbcs.devicedescription.typeconversion.converter.DoubleToInteger;
import de.eq3.cbcs.devicedescription.typeconversion.converter.IntegerToInteger;

/**
 * One configuration value of a device: its types, access, converter, where it is stored (list,
 * index, bit offset, size in bytes or in bits), its default and its range.
 */
public class ConfigurationParameter {

    private final String id;
    private final LogicalType logicalType;
    private final PhysicalType physicalType;
    private final IOOperations operations;
    private final TypeConverter converter;
    private final int list;
    private final int index;
    private final int bitOffset;
    private final int sizeBytes;
    private final int sizeBits;
    private final Object defaultValue;
    private final Object minimum;
    private final Object maximum;

    /**
     * Without a converter, the one that fits the logical and physical type is taken; a pair with
     * none throws NoSuchTypeConverterException.
     */
    public ConfigurationParameter(String id, LogicalType logicalType, PhysicalType physicalType, IOOperations operations, TypeConverter converter, int list, int index, int bitOffset, int sizeBytes, int sizeBits, Object defaultValue, Object minimum, Object maximum) throws NoSuchTypeConverterException {
        this.id = id;
        this.logicalType = logicalType;
        this.physicalType = physicalType;
        this.operations = operations;
        // A converter given by the caller is always taken as it is, with no check that it fits the
        // two types; only null falls back to the type-based choice.
        this.converter = converter != null ? converter : defaultConverter(logicalType, physicalType);
        this.list = list;
        this.index = index;
        this.bitOffset = bitOffset;
        this.sizeBytes = sizeBytes;
        this.sizeBits = sizeBits;
        this.defaultValue = defaultValue;
        this.minimum = minimum;
        this.maximum = maximum;
    }

    private static TypeConverter defaultConverter(LogicalType logicalType, PhysicalType physicalType) throws NoSuchTypeConverterException {
        // ENUM falls to the default branch and throws, so an ENUM parameter must be given a
        // converter such as StringEnumToInteger.
        if (physicalType == PhysicalType.INTEGER) {
            switch (logicalType) {
            case BOOLEAN:
                return new BoolToInteger();
            case INTEGER:
                return new IntegerToInteger();
            case FLOAT:
                // Factor 1.0 and offset 0.0 store a float rounded to the nearest whole number, for
                // example 2.6 becomes 3.
                return new DoubleToInteger(1.0, 0.0);
            default:
                break;
            }
        }
        // Reached for any pair not returned above, for example ENUM to INTEGER.
        throw new NoSuchTypeConverterException("No converter from " + logicalType + " to " + physicalType);
    }

    public String getId() {
        return id;
    }

    public TypeConverter getConverter() {
        return converter;
    }

    public Object getDefaultValue() {
        return defaultValue;
    }

    @Override
    public String toString() {
        return "ConfigurationParameter [id=" + id + ", logicalType=" + logicalType + ", physicalType=" + physicalType
                + ", operations=" + operations + ", list=" + list + ", index=" + index + ", bitOffset=" + bitOffset
                + ", sizeBytes=" + sizeBytes + ", sizeBits=" + sizeBits + ", default=" + defaultValue + ", minimum="
                + minimum + ", maximum=" + maximum + "]";
    }
}
