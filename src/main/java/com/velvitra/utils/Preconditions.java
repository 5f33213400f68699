/*
 * Argument check that throws NullPointerException naming the argument, e.g. "[bitmap] argument
 * should not be null!".
 */
package com.velvitra.utils;

public class Preconditions {
    public static void requireNotNull(Object object, String argumentName) {
        if (object == null) {
            throw new NullPointerException("[" + argumentName + "] argument should not be null!");
        }
    }
}
