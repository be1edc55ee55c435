/*
 * Wraps a class or an object so that a method can be found by name and argument types and then
 * invoked in one chain. call picks the class to search. findMethod walks the declared methods of
 * that class and then its superclasses, and after that its public methods. matches checks the
 * argument count and runtime types, boxing primitives through wrap. The result is wrapped again
 * for the next call, and get unwraps it.
 */
package com.tencent.ysdk.framework.dynamic.utils;

import com.tencent.ysdk.framework.dynamic.exception.ReflectException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Small reflection helper: {@code Reflect.on("a.b.C").call("m", args).get()}. on(className)
 * wraps the class, so call() invokes a static method; call() on a wrapped object invokes an
 * instance method (public or not, also inherited) and wraps its result. Failures throw
 * ReflectException.
 */
public class Reflect {

    /** The wrapped class (for static calls) or object. */
    private final Object mObject;
    /**
     * True only for wrappers made by on(String); on(Object) given a Class object leaves it false,
     * so call then searches java.lang.Class's own methods.
     */
    private final boolean mIsClass;

    private Reflect(Object object, boolean isClass) {
        mObject = object;
        mIsClass = isClass;
    }

    public static Reflect on(String className) throws ReflectException {
        try {
            return new Reflect(Class.forName(className), true);
        } catch (ClassNotFoundException e) {
            throw new ReflectException("class not found: " + className, e);
        }
    }

    public static Reflect on(Object object) {
        return new Reflect(object, false);
    }

    /** Calls the method that takes args; a void method gives a Reflect wrapping null. */
    public Reflect call(String name, Object... args) throws ReflectException {
        Class<?> type = mIsClass ? (Class<?>) mObject : mObject.getClass();
        Method method = findMethod(type, name, args);
        // A method found through a class wrapper must be static, because invoke gets null as its
        // receiver.
        if (mIsClass && !Modifier.isStatic(method.getModifiers())) {
            throw new ReflectException("not a static method: " + name);
        }
        try {
            // Needed for private, protected and package methods, which the declared-method walk
            // can return.
            method.setAccessible(true);
            return on(method.invoke(mIsClass ? null : mObject, args));
        } catch (InvocationTargetException e) {
            // Unwraps the target exception, so the cause is what the called method itself threw.
            throw new ReflectException("call " + name + " failed", e.getCause());
        } catch (Exception e) {
            throw new ReflectException("call " + name + " failed", e);
        }
    }

    @SuppressWarnings("unchecked")
    public <T> T get() {
        return (T) mObject;
    }

    private static Method findMethod(Class<?> type, String name, Object[] args) {
        // Subclass declarations are searched first, so an override wins over the superclass
        // method; among overloads the first that fits wins, and getDeclaredMethods gives no fixed
        // order.
        for (Class<?> t = type; t != null; t = t.getSuperclass()) {
            for (Method m : t.getDeclaredMethods()) {
                if (m.getName().equals(name) && matches(m.getParameterTypes(), args)) {
                    return m;
                }
            }
        }
        // Reaches public methods that the superclass walk misses, such as interface default
        // methods.
        for (Method m : type.getMethods()) {
            if (m.getName().equals(name) && matches(m.getParameterTypes(), args)) {
                return m;
            }
        }
        throw new ReflectException("no method " + name + " on " + type.getName());
    }

    private static boolean matches(Class<?>[] params, Object[] args) {
        int count = args == null ? 0 : args.length;
        if (params.length != count) {
            return false;
        }
        for (int i = 0; i < count; i++) {
            // A null argument fits any reference parameter but no primitive one, since invoke
            // cannot unbox null.
            if (args[i] == null) {
                if (params[i].isPrimitive()) {
                    return false;
                }
            } else if (!wrap(params[i]).isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }

    private static Class<?> wrap(Class<?> type) {
        if (!type.isPrimitive()) {
            return type;
        }
        if (type == int.class) return Integer.class;
        if (type == long.class) return Long.class;
        if (type == boolean.class) return Boolean.class;
        if (type == byte.class) return Byte.class;
        if (type == short.class) return Short.class;
        if (type == char.class) return Character.class;
        if (type == float.class) return Float.class;
        if (type == double.class) return Double.class;
        return Void.class;
    }
}
