/*
 * Binds to the native systemtime library, loaded when the class initialises, to convert between
 * calendar fields and a single long time value.
 */
package com.android.ddmuilib.mediatek.catcher;

public class SystemTimeJNI {
    static {
        System.loadLibrary("systemtime");
    }

    public static native long systemtimeToFiletime(
    		int year, int month, int dayofweek, int day, int hour, int minute, int second, int millis);

    public static native void fileTimeToSystemtime(long filetime, SystemTime systemtime);

    public static void main(String[] args) {
        systemtimeToFiletime(2011, 1, 3, 23, 11, 56, 58, 120);
    }
}
