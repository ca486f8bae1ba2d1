package com.taltavik.newgameproject;

import java.lang.reflect.Field;

import sun.misc.Unsafe;

/**
 * Builds screen objects without running their constructors, which load textures and fonts, so the
 * screen flow rules can be tested without a GL context.
 */
public final class ScreenTestSupport {
    /**
     * Not meant to be instantiated; it only holds the static allocate helper.
     */
    private ScreenTestSupport() {
    }

    /**
     * Returns an instance whose fields all hold their defaults (null, zero, false); no constructor
     * or field initializer runs, so callers set every field a test relies on.
     */
    public static <T> T allocate(Class<T> type) {
        try {
            Field field = Unsafe.class.getDeclaredField("theUnsafe");
            field.setAccessible(true);
            Unsafe unsafe = (Unsafe) field.get(null);
            return type.cast(unsafe.allocateInstance(type));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
