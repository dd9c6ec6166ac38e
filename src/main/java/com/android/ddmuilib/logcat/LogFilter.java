package com.android.ddmuilib.logcat;

/**
 * A tab of the log panel: the messages of a tag, pid and tid (each when set) at or above a level
 * priority.
 */
public final class LogFilter {
    private static final String SEPARATOR = "\t"; //$NON-NLS-1$

    private final boolean mWithTid;
    private String mName = ""; //$NON-NLS-1$
    private String mTag = ""; //$NON-NLS-1$
    private String mPid = ""; //$NON-NLS-1$
    private String mTid = ""; //$NON-NLS-1$
    private int mLogLevel = 0;

    public LogFilter(boolean withTid) {
        mWithTid = withTid;
    }

    public void set(String name, String tag, String pid, String tid, int logLevel) {
        mName = name;
        mTag = tag;
        mPid = pid;
        mTid = tid;
        mLogLevel = logLevel;
    }

    public String getName() {
        return mName;
    }

    public String getTag() {
        return mTag;
    }

    public String getPid() {
        return mPid;
    }

    public String getTid() {
        return mTid;
    }

    public int getLogLevel() {
        return mLogLevel;
    }

    public void setLogLevel(int logLevel) {
        mLogLevel = logLevel;
    }

    public boolean isWithTid() {
        return mWithTid;
    }

    /**
     * Whether the message passes: its level priority at least the filter's, and its tag, pid and
     * tid (only for logs with tids) equal to those set.
     */
    public boolean accept(LogCatMessage m) {
        return m.getLogLevel().getPriority() >= mLogLevel
                && (mTag.length() == 0 || mTag.equals(m.getTag()))
                && (mPid.length() == 0 || mPid.equals(m.getPid()))
                && (!mWithTid || mTid.length() == 0 || mTid.equals(m.getTid()));
    }

    /**
     * Reads a filter written by toString; false when the string is not one.
     */
    public boolean loadFromString(String string) {
        String[] parts = string.split(SEPARATOR, -1);
        if (parts.length != 5) {
            return false;
        }
        try {
            set(parts[0], parts[1], parts[2], parts[3], Integer.parseInt(parts[4]));
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    @Override
    public String toString() {
        return mName + SEPARATOR + mTag + SEPARATOR + mPid + SEPARATOR + mTid + SEPARATOR + mLogLevel;
    }
}
