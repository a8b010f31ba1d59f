package de.eq3.cbcs.devicedescription.typeconversion.converter;

/**
 * raw = value * factor + offset, rounded; the value read back is whole too.
 */
public class IntegerToInteger extends DoubleToInteger {

    public IntegerToInteger() {
        this(1.0, 0.0);
    }

    public IntegerToInteger(double factor, double offset) {
        super(factor, offset);
    }

    @Override
    public Object toLogical(int raw) {
        // Rounds the Double back to an int: with factor 2, raw 5 reads as 3.
        return (int) Math.round((Double) super.toLogical(raw));
    }
}
