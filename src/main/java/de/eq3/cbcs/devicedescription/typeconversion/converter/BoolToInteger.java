/*
 * Only Boolean.TRUE is stored as 1; null or any other value gives 0, and every nonzero raw value
 * reads back as true.
 */
package de.eq3.cbcs.devicedescription.typeconversion.converter;

import de.eq3.cbcs.devicedescription.typeconversion.TypeConverter;

/**
 * true is stored as 1, false as 0.
 */
public class BoolToInteger extends TypeConverter {

    @Override
    public int toPhysical(Object value) {
        return Boolean.TRUE.equals(value) ? 1 : 0;
    }

    @Override
    public Object toLogical(int raw) {
        return raw != 0;
    }
}
