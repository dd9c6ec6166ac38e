package com.mediatek.rcp.logview.kernel;

import java.util.ArrayList;
import java.util.List;

public enum KernelLogLevel {
    /**
     * The priority integer runs 0 to 7 in declaration order, and the letter is its digit.
     * KernelMessageLabelProvider indexes its colour array by this priority, so keep the values
     * contiguous from 0.
     */
    EMERG (0, "emerg", '0'),
    ALERT (1, "alert", '1'),
    CRIT (2, "crit", '2'),
    ERR (3, "err", '3'),
    WARNING (4, "warning", '4'),
    NOTICE (5, "notice", '5'),
    INFO (6, "info", '6'),
    DEBUG (7, "debug", '7');

    private int mPriorityLevel;
    private String mStringValue;
    private char mPriorityLetter;

    KernelLogLevel(int intPriority, String stringValue, char priorityChar) {
        mPriorityLevel = intPriority;
        mStringValue = stringValue;
        mPriorityLetter = priorityChar;
    }

    /**
     * Convert String Value to LogLevel.
     *
     * @param value
     *            String Value
     *
     * @return the corresponding LogLevel.
     */
    public static KernelLogLevel getByString(String value) {
        for(KernelLogLevel mode : values()) {
            // The match is case-sensitive. An unknown value or null gives null.
            if (mode.mStringValue.equals(value)) return mode;
        }
        return null;
    }

    /**
     * Convert Priority Char to LogLevel.
     *
     * @param letter
     *            Priority Char
     *
     * @return the corresponding LogLevel.
     */
    public static KernelLogLevel getByLetter(char letter) {
        for(KernelLogLevel mode : values()) {
            if (mode.mPriorityLetter == letter) return mode;
        }
        return null;
    }

    public static KernelLogLevel getByLetterString(String letter) {
        // Only the first character is used, so "3x" gives ERR. An empty string gives null.
        if (letter.length() > 0) {
            return getByLetter(letter.charAt(0));
        }
        else
            return null;
    }

    /**
     * Return all String Values for current Log Levels.
     *
     * @return ArrayList of String values for Log Levels.
     *
     */
    public static List<String> getLogLevels () {
        List<String> logLevels = new ArrayList<String>();
        // The list follows declaration order, from "emerg" to "debug".
        for(KernelLogLevel l : values()) {
            logLevels.add(l.getStringValue());
        }
        return logLevels;
    }

    /**
     * Return the data priority Char.
     *
     * @return the data priority Char.
     *
     */
    public char getPriorityLetter() {
        return mPriorityLetter;
    }

    /**
     * Return the data priority value (integer).
     *
     * @return the data priority value (integer).
     *
     */
    public int getPriority() {
        return mPriorityLevel;
    }

    /**
     * Return the data priority String value.
     *
     * @return the data priority String value.
     *
     */
    public String getStringValue() {
        return mStringValue;
    }

}
