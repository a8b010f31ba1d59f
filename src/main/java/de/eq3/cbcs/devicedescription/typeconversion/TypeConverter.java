package de.eq3.cbcs.devicedescription.typeconversion;

/**
 * Turns a parameter value into the raw integer a device stores, and back.
 */
public abstract class TypeConverter {

    public abstract int toPhysical(Object value);

    /**
     * raw is the integer read from the device; the returned type depends on the subclass.
     */
    public abstract Object toLogical(int raw);
}
