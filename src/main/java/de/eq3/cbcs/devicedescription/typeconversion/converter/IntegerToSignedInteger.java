package de.eq3.cbcs.devicedescription.typeconversion.converter;

/**
 * Like IntegerToInteger, with the raw value in two's complement of the given bit width.
 */
public class IntegerToSignedInteger extends IntegerToInteger {

    private final int bits;

    public IntegerToSignedInteger(double factor, double offset, int bits) {
        super(factor, offset);
        this.bits = bits;
    }

    @Override
    public int toPhysical(Object value) {
        // Keeps only the low bits: with 8 bits, -1 is stored as 255.
        return super.toPhysical(value) & ((1 << bits) - 1);
    }

    @Override
    public Object toLogical(int raw) {
        int shift = Integer.SIZE - bits;
        // Shifting left, then arithmetically right, sign-extends: with 8 bits, raw 255 reads as
        // -1.
        return super.toLogical((raw << shift) >> shift);
    }
}
