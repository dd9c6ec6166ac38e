package com.android.ddmuilib.mediatek.catcher;

/**
 * Calendar fields that SystemTimeJNI.fileTimeToSystemtime fills (month 1 to 12, day of week 0 for
 * Sunday).
 */
public class SystemTime {
    public int year;
    public int month;
    public int dayOfWeek;
    public int day;
    public int hour;
    public int minute;
    public int second;
    public int milliseconds;
}
