package com.android.ddmuilib.logcat;

import com.android.ddmlib.Log.LogLevel;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class used to use a specific parser to parser LogCat message according
 * the log message pattern
 */
public final class LogCatMessageParser {

	/** match the logcat in android OS*/
    private static Pattern sLogPattern_OLD;
    /** match the logcat in Mediatek(DDMS), old ddms mode*/
    private static Pattern sLogPattern_DDMS;
    /** match the new logcat message in Mediatek(No longer uses DDMS), like android local logcat*/
    private static Pattern sLogPattern_NEW;

    public static final int LOG_PATTERN_DDMS = 0;
    public static final int LOG_PATTERN_OLD = 1;
    public static final int LOG_PATTERN_NEW = 2;

	/** the default pattern used currently -1 means not found */
    private int log_pattern_default = -1;

    private static LogCatMessageParser instance = null; // singleton

    static {
        String logTimePattern = "^(\\d\\d-\\d\\d\\s\\d\\d:\\d\\d:\\d\\d\\.\\d+)";
        // Groups: time, level, tag, pid, message.
        sLogPattern_OLD = Pattern.compile(logTimePattern + "\\s([VDIWEAF])/(.*?)\\(\\s*(\\d+)\\):\\s*(.*)");
        // Groups: time, pid (may be empty), tid, level, tag, text after "]".
        sLogPattern_DDMS = Pattern.compile("^\\[\\s(\\d\\d-\\d\\d\\s\\d\\d:\\d\\d:\\d\\d\\.\\d+)\\s+(\\d*):\\s*(\\S+)\\s([VDIWEAF])/(.*?)\\](.*)$");
        // Groups: time, pid, tid, level, tag, message.
        sLogPattern_NEW = Pattern.compile(logTimePattern + "\\s*(\\d+)\\s*(\\d+)\\s*([VDIWEAF])\\s*(.*?)\\s*:\\s*(.*)");
    }

    private LogCatMessageParser() {
    }

    public static LogCatMessageParser getInstance() {
        if (instance==null) {
            instance = new LogCatMessageParser();
        }
        return instance;
    }

    /**
     * Get a LogCatMessage through specified bytes
     * @param bytesMsg the message bytes
     * @return the LogCatMessage which contains the information for current line
     */
    public LogCatMessage getMessageByBytes(byte[] bytesMsg) {
        if (bytesMsg==null) return null;

        String line = new String(bytesMsg);

        // The format is detected once from the first line and then reused for every later line. If
        // nothing matched, it stays -1 and the next line is tried again.
        if (log_pattern_default == -1) log_pattern_default = mapTheMatcher(line);

        //"?" represents not found
        LogLevel logLevel = LogLevel.WARN;
        String pid = "?";
        String tid = "?";
        String tag = "?";
        String time = "?:??";                   // not the correct time of the log
        String message = "????";

       Matcher matcher = null;

        // With -1 no case runs, so the whole line becomes the message with placeholder fields.
        switch (log_pattern_default) {
        case LOG_PATTERN_OLD:

			matcher = sLogPattern_OLD.matcher(line);
			if (matcher.matches()) {
				time = matcher.group(1);
				logLevel = LogLevel.getByLetterString(matcher.group(2));
				tag = matcher.group(3).trim();
				pid = matcher.group(4);
				message = matcher.group(5);

				// If the letter lookup gives null for "F", it is shown as ASSERT.
				if (logLevel == null && matcher.group(2).equals("F")) {
					logLevel = LogLevel.ASSERT;
				}
				return new LogCatMessage(logLevel, pid, tid, tag, time, message);
			}
			break;
        case LOG_PATTERN_DDMS:
		    matcher = sLogPattern_DDMS.matcher(line);
		    if (matcher.matches()) {
			    time = matcher.group(1);
			    pid = matcher.group(2);
			    tid = matcher.group(3);
			    logLevel = LogLevel.getByLetterString(matcher.group(4));
			    tag = matcher.group(5).trim();
			    message = matcher.group(6);

			    if (logLevel == null && matcher.group(4).equals("F")) {
				    logLevel = LogLevel.ASSERT;
			    }
			    return new LogCatMessage(logLevel, pid, tid, tag, time, message);
		    }
		    break;
	    case LOG_PATTERN_NEW:
		    matcher = sLogPattern_NEW.matcher(line);
		    if (matcher.matches()) {
			   time = matcher.group(1);
			   pid = matcher.group(2);
			   tid = matcher.group(3);
			   logLevel = LogLevel.getByLetterString(matcher.group(4));
			   tag = matcher.group(5).trim();
			   message = matcher.group(6);

               if (logLevel == null && matcher.group(4).equals("F")) {
				    logLevel = LogLevel.ASSERT;
               }
               return new LogCatMessage(logLevel, pid, tid, tag, time, message);
			}
            break;
        }
		// unknown format: keep the whole line as the message
	    return new LogCatMessage(logLevel, pid, tid, tag, time, line);
    }

    // tries each known pattern in turn
    private int mapTheMatcher(String line) {

    	// first, use the REGULAR_DDMS
    	if (sLogPattern_DDMS.matcher(line).find()) return LOG_PATTERN_DDMS;

    	// second, use the REGULAR_OLD
    	if (sLogPattern_OLD.matcher(line).find()) return LOG_PATTERN_OLD;

    	// third, use the REGULAR_NEW
    	if (sLogPattern_NEW.matcher(line).find()) return LOG_PATTERN_NEW;

    	return -1;
    }

    public void resetLogPattern() {

        // Forces format detection to run again on the next line, e.g. before parsing another file.
        log_pattern_default = -1;
    }

    public int getLogPattern() {
    	return log_pattern_default;
    }
}
