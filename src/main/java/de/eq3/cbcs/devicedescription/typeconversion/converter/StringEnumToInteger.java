/*
 * Maps each name to its index in the given array, and an index back to its name.
 */
package de.eq3.cbcs.devicedescription.typeconversion.converter;

import de.eq3.cbcs.devicedescription.typeconversion.TypeConverter;

import java.util.Arrays;

/**
 * An enumeration name is stored as its index in the names.
 */
public class StringEnumToInteger extends TypeConverter {

    private final String[] names;

    public StringEnumToInteger(String[] names) {
        this.names = names;
    }

    @Override
    public int toPhysical(Object value) {
        // String.valueOf accepts any object, so an enum constant matches by its name; null becomes
        // the string "null" and throws below unless that name is listed.
        int index = Arrays.asList(names).indexOf(String.valueOf(value));
        if (index < 0) {
            throw new IllegalArgumentException(value + " is none of " + Arrays.toString(names));
        }
        return index;
    }

    @Override
    public Object toLogical(int raw) {
        // A raw value outside the array throws ArrayIndexOutOfBoundsException.
        return names[raw];
    }
}
