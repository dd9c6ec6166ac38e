/*
 * Turns one raw kernel log line into a KernelMessage by matching the "<digit>[time] text" form,
 * falling back to placeholders when the line does not fit. A single lazily created instance is
 * shared by its callers.
 */
package com.mediatek.rcp.logview.kernel;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class KernelMessageParser {

    /**
     * Group 1 is one priority digit, group 2 the kernel time after optional spaces, group 3 the
     * rest of the line; "<6>[   1.234567] foo" yields "6", "1.234567" and "foo".
     */
    private static Pattern sKernelLogPattern =
            Pattern.compile("^\\<(\\d)\\>\\[\\s*(\\d+.\\d+)\\]\\s*(.*)$");

    private static KernelMessageParser instance;

    private KernelMessageParser(){}

    public static KernelMessageParser getInstance(){
        if(instance==null){
            instance = new KernelMessageParser();
        }
        return instance ;
    }

    public KernelMessage getMessageByBytes(byte[] bytes) {
        String line = new String(bytes);

        KernelLogLevel curLogLevel = KernelLogLevel.DEBUG;

        String curKernelTime = "??-?? ??:??:??";
        // The UTC field is never read from the line, so every message carries this placeholder.
        String curUTC = "??-?? ??:??:??.???";
        String curMsg = "????";

        Matcher matcher;

        matcher = sKernelLogPattern.matcher(line);
        if (matcher.matches()) {
            // Digits 8 and 9 satisfy the pattern but match no level, so getByLetterString returns
            // null for them.
            curLogLevel = KernelLogLevel.getByLetterString(matcher.group(1));
            curKernelTime = matcher.group(2);
            curMsg = matcher.group(3);
        }
        else {
            //illegal format
            curMsg = line;
        }

        return new KernelMessage(curLogLevel, curKernelTime, curUTC, curMsg);
    }
}
