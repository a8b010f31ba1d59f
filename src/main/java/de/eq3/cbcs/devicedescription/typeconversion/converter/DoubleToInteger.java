/*
 * Converts with linear scaling: toPhysical rounds value times factor plus offset, and toLogical
 * undoes this as a Double. With factor 100 and offset 0, 0.254 is stored as 25 and reads back as
 * 0.25.
 */
package de.eq3.cbcs.devicedescription.typeconversion.converter;

import de.eq3.cbcs.devicedescription.typeconversion.TypeConverter;

/**
 * raw = value * factor + offset, rounded.
 */
public class DoubleToInteger extends TypeConverter {

    protected final double factor;
    protected final double offset;

    public DoubleToInteger(double factor, double offset) {
        this.factor = factor;
        this.offset = offset;
    }

    @Override
    public int toPhysical(Object value) {
        return (int) Math.round(((Number) value).doubleValue() * factor + offset);
    }

    @Override
    public Object toLogical(int raw) {
        return (raw - offset) / factor;
    }
}
