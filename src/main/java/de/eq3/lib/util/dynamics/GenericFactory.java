package de.eq3.lib.util.dynamics;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.util.Arrays;

/**
 * Creates instances reflectively; a failure is thrown as IllegalArgumentException.
 */
public class GenericFactory {

    public static <T> T createInstance(Class<T> clazz) {
        // The class is wrapped as the only element, so it needs a public constructor without
        // parameters.
        return clazz.cast(createInstance(new Serializable[] { clazz }));
    }

    /**
     * Element 0 is the class, the others are the constructor arguments; the first public
     * constructor that accepts them is used.
     */
    public static Object createInstance(Serializable[] classAndArguments) {
        // An empty array throws ArrayIndexOutOfBoundsException. If element 0 is not a Class, a
        // ClassCastException follows.
        Class<?> clazz = (Class<?>) classAndArguments[0];
        Object[] arguments = Arrays.copyOfRange(classAndArguments, 1, classAndArguments.length);
        // getConstructors returns only public constructors, in no fixed order. Among overloads
        // with the same number of parameters, the one tried first may vary.
        for (Constructor<?> constructor : clazz.getConstructors()) {
            if (constructor.getParameterCount() == arguments.length) {
                try {
                    return constructor.newInstance(arguments);
                } catch (IllegalArgumentException e) {
                    // the arguments do not fit this constructor, try the next
                } catch (ReflectiveOperationException e) {
                    // Exceptions from inside a constructor arrive wrapped in
                    // InvocationTargetException and end the search here, even an
                    // IllegalArgumentException.
                    throw new IllegalArgumentException("Cannot create " + clazz.getName(), e);
                }
            }
        }
        throw new IllegalArgumentException("No constructor of " + clazz.getName() + " takes " + Arrays.toString(arguments));
    }
}
