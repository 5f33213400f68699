/*
 * Checks a GL attribute or uniform location and throws, naming it, when the location is negative,
 * as GL reports for a name it cannot find.
 */
package com.velvitra.gl;

public class ProgramLocations {
    public static void requireLocation(int location, String name) {
        if (location < 0) {
            throw new RuntimeException("Unable to locate '" + name + "' in program");
        }
    }
}
