/*
 * Converts values in both directions by recursion. toRpcValue passes scalars through, turns
 * collections and arrays into Object[], maps into RpcStruct, and any other object into a struct of
 * its fields. fromRpcValue boxes primitive targets, widens Integer to Double, rebuilds arrays
 * element by element, and fills maps or beans from structs. Both directions share the per-class
 * field map in fieldsByClass, so a bean is written and read under the same member names.
 */
package de.eq3.cbcs.legacy.communication.rpc.internal.rpc;

import de.eq3.cbcs.legacy.communication.rpc.RpcSerializationException;
import de.eq3.cbcs.legacy.communication.rpc.RpcStruct;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Maps beans to structs by their instance fields; a field's struct member is its name in upper
 * snake case (parentType: PARENT_TYPE). Null fields are left out, unknown members are ignored.
 * The fields of a class are looked up once.
 */
public class CachedAnnotationAwareReflectiveAccess implements IFieldAccess {

    private final Map<Class<?>, Map<String, Field>> fieldsByClass = new ConcurrentHashMap<Class<?>, Map<String, Field>>();

    private Map<String, Field> getFields(Class<?> type) {
        Map<String, Field> fields = fieldsByClass.get(type);
        if (fields == null) {
            fields = new ConcurrentHashMap<String, Field>();
            // Walks from the class up to, but not including, Object; a superclass field whose name
            // maps to the same key is put later and replaces the subclass field.
            for (Class<?> c = type; c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (!Modifier.isStatic(field.getModifiers()) && !Modifier.isTransient(field.getModifiers())) {
                        field.setAccessible(true);
                        // Inserts an underscore only where a lowercase letter or digit meets an
                        // uppercase one: rssi2Value becomes RSSI2_VALUE, but URLPath becomes
                        // URLPATH.
                        fields.put(field.getName().replaceAll("([a-z0-9])([A-Z])", "$1_$2").toUpperCase(), field);
                    }
                }
            }
            // The map is stored only once it is fully built, so another thread never reads a
            // half-filled one.
            fieldsByClass.put(type, fields);
        }
        return fields;
    }

    @Override
    public Object toRpcValue(Object value) {
        // Null passes through here; inside a bean, null fields are dropped below instead.
        if (value == null || value instanceof String || value instanceof Number || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Collection) {
            // Collections become arrays so the array branch below handles both.
            value = ((Collection<?>) value).toArray();
        }
        if (value.getClass().isArray()) {
            // Array reflection also covers primitive arrays: int[]{1, 2} becomes Object[]{1, 2}
            // with boxed elements.
            Object[] array = new Object[Array.getLength(value)];
            for (int i = 0; i < array.length; i++) {
                array[i] = toRpcValue(Array.get(value, i));
            }
            return array;
        }
        RpcStruct struct = new RpcStruct();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> member : ((Map<?, ?>) value).entrySet()) {
                // Keys are stringified, so a key 7 becomes member "7".
                struct.put(String.valueOf(member.getKey()), toRpcValue(member.getValue()));
            }
            return struct;
        }
        try {
            for (Map.Entry<String, Field> field : getFields(value.getClass()).entrySet()) {
                Object fieldValue = field.getValue().get(value);
                if (fieldValue != null) {
                    struct.put(field.getKey(), toRpcValue(fieldValue));
                }
            }
        } catch (IllegalAccessException e) {
            throw new RpcSerializationException("Cannot read " + value.getClass().getName(), e);
        }
        return struct;
    }

    @Override
    public Object fromRpcValue(Object value, Class<?> type) {
        if (type.isPrimitive()) {
            if (value == null) {
                throw new RpcSerializationException("No value for " + type);
            }
            // Turns the primitive into its wrapper: element 0 of a new int[1] is an Integer, so
            // int.class becomes Integer.class; null is rejected first because a primitive cannot
            // hold it.
            type = Array.get(Array.newInstance(type, 1), 0).getClass();
        }
        if (value == null || type.isInstance(value)) {
            return value;
        }
        // Integer to Double is the only numeric widening; an Integer for a Long ends at the
        // exception below.
        if (type == Double.class && value instanceof Integer) {
            return ((Integer) value).doubleValue();
        }
        if (type.isArray() && value instanceof Object[]) {
            Object[] values = (Object[]) value;
            Object array = Array.newInstance(type.getComponentType(), values.length);
            for (int i = 0; i < values.length; i++) {
                // Each element is converted to the component type; for double[] an Integer becomes
                // a Double, which Array.set then unboxes.
                Array.set(array, i, fromRpcValue(values[i], type.getComponentType()));
            }
            return array;
        }
        if (type.isArray() && value instanceof Map && ((Map<?, ?>) value).isEmpty()) {
            // an empty array is sometimes written as an empty struct
            return Array.newInstance(type.getComponentType(), 0);
        }
        if (value instanceof Map) {
            @SuppressWarnings("unchecked")
            Map<String, Object> members = (Map<String, Object>) value;
            try {
                // A Map type that RpcStruct can be assigned to gets an RpcStruct directly; any
                // other Map type needs a public constructor that takes an RpcStruct.
                if (Map.class.isAssignableFrom(type)) {
                    if (type.isAssignableFrom(RpcStruct.class)) {
                        return new RpcStruct(members);
                    }
                    Constructor<?> constructor = type.getConstructor(RpcStruct.class);
                    return constructor.newInstance(new RpcStruct(members));
                }
                // A bean needs a no-argument constructor. Members with no matching field are
                // skipped, and fields with no matching member keep what the constructor set.
                Object bean = type.getDeclaredConstructor().newInstance();
                Map<String, Field> fields = getFields(type);
                for (Map.Entry<String, Object> member : members.entrySet()) {
                    Field field = fields.get(member.getKey());
                    if (field != null) {
                        field.set(bean, fromRpcValue(member.getValue(), field.getType()));
                    }
                }
                return bean;
            } catch (ReflectiveOperationException e) {
                throw new RpcSerializationException("Cannot create " + type.getName() + " from a struct", e);
            }
        }
        // Reached for, say, a String given for an Integer.
        throw new RpcSerializationException("Cannot convert " + value.getClass().getSimpleName() + " to " + type.getSimpleName());
    }
}
