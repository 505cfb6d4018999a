package com.lormeren;

import java.lang.reflect.Field;

/**
 * The libraries keep process-wide instances that hold the Application of the test that made them; each test starts
 * from none, so they are made again with its own.
 */
public final class Singletons {

    public static void reset(Class<?>... types) throws Exception {
        for (Class<?> type : types) {
            // Each type must declare a static field named "instance" itself; an inherited one is
            // not found.
            Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
    }
}
