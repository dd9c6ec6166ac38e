/*
 * Holds the fields of one parsed logcat line; each is set once by the constructor and only read
 * afterwards. LogPanel.readLog stores an empty tid for lines in the format without one, and time
 * keeps the log's own text, such as "01-02 03:04:05.678".
 */
package com.android.ddmuilib.logcat;

import com.android.ddmlib.Log.LogLevel;

/**
 * One parsed logcat line.
 */
public final class LogCatMessage {
    private final LogLevel mLogLevel;
    private final String mPid;
    private final String mTid;
    private final String mTag;
    private final String mTime;
    private final String mMessage;

    public LogCatMessage(LogLevel logLevel, String pid, String tid, String tag, String time,
            String message) {
        mLogLevel = logLevel;
        mPid = pid;
        mTid = tid;
        mTag = tag;
        mTime = time;
        mMessage = message;
    }

    public LogLevel getLogLevel() {
        return mLogLevel;
    }

    public String getPid() {
        return mPid;
    }

    public String getTid() {
        return mTid;
    }

    public String getTag() {
        return mTag;
    }

    public String getTime() {
        return mTime;
    }

    public String getMessage() {
        return mMessage;
    }
}
