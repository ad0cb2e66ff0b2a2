package com.xm.ark.utils;

import java.lang.reflect.Field;

/**
 * Reads a declared (possibly private) field of an object by reflection.
 */
public class FieldHelp {

    /**
     * @param target the object holding the field
     * @param clazz  the class that declares the field (the target's class or a superclass)
     * @param name   the field's name
     * @return the field's value; throws when the field doesn't exist or can't be read
     */
    public static Object getField(Object target, Class<?> clazz, String name) throws Throwable {
        // getDeclaredField looks only at clazz itself, not at its superclasses, so clazz must be
        // the declaring class.
        Field field = clazz.getDeclaredField(name);
        field.setAccessible(true);
        // For a static field target is ignored and may be null.
        return field.get(target);
    }
}
