/*
 * Stand-in for Icepick (frankiesardo/icepick, not served by the registry): saves and restores the
 * @Icicle fields of an object in a Bundle. The real library generates a helper per class; this one
 * reads the fields by reflection and keeps the plain values (strings, numbers, booleans).
 */
package icepick;

import android.os.Bundle;

import java.io.Serializable;
import java.lang.reflect.Field;

public class Icepick {

    public static void saveInstanceState(Object target, Bundle state) {
        for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(Icicle.class)) {
                    try {
                        field.setAccessible(true);
                        Object value = field.get(target);
                        if (value == null || value instanceof String || value instanceof Number || value instanceof Boolean) {
                            state.putSerializable(key(field), (Serializable) value);
                        }
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
    }

    public static void restoreInstanceState(Object target, Bundle state) {
        if (state == null) {
            return;
        }
        for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(Icicle.class) && state.containsKey(key(field))) {
                    try {
                        field.setAccessible(true);
                        Object value = state.getSerializable(key(field));
                        if (value != null || !field.getType().isPrimitive()) {
                            field.set(target, value);
                        }
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
    }

    private static String key(Field field) {
        return "icepick." + field.getDeclaringClass().getName() + "." + field.getName();
    }
}
