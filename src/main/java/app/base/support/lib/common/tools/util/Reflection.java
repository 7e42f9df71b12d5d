/*
 * Wraps Java reflection look-ups so that a missing class, public method or public field answers
 * null instead of a checked exception. An invoked method's own exception comes back unchecked.
 */
package app.base.support.lib.common.tools.util;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Reflection helpers; a look-up that finds nothing answers null.
 */
public final class Reflection {

    public static Class<?> forName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /**
     * Searches the runtime class of target, including the public methods it inherits, so target
     * must not be null.
     */
    public static Method getMethod(Object target, String name, Class<?>... parameterTypes) {
        try {
            return target.getClass().getMethod(name, parameterTypes);
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    public static Field getField(Class<?> clazz, String name) {
        try {
            return clazz.getField(name);
        } catch (NoSuchFieldException e) {
            return null;
        }
    }

    public static Object invoke(Object target, Method method, Object... args) throws IllegalAccessException {
        try {
            return method.invoke(target, args);
        } catch (InvocationTargetException e) {
            // Wraps the exception that the invoked method threw rather than the
            // InvocationTargetException, so callers see the real cause.
            throw new RuntimeException(e.getCause());
        }
    }
}
