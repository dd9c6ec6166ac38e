/*
 * Holds one parsed kernel log line as an immutable record of level, kernel time, a UTC field and
 * message text, and rebuilds the raw "<level>[time] text" line from them in toString.
 */
package com.mediatek.rcp.logview.kernel;

public final class KernelMessage {
    private final KernelLogLevel mLogLevel;
    private final String mKernelTime;
    private final String mUTC;
    private final String mMessage;

    protected KernelMessage(
            KernelLogLevel logLevel, String kernelTime, String UTC, String message) {
        mLogLevel = logLevel;
        mKernelTime = kernelTime;
        mUTC = UTC;
        mMessage = message;
    }

    public KernelLogLevel getLogLevel() {
        return mLogLevel;
    }

    public String getKernelTime() {
        return mKernelTime;
    }

    public String getUTC() {
        return mUTC;
    }

    public String getMessage() {
        return mMessage;
    }

    @Override
    public String toString() {
        // For ERR with kernel time "12.345678" (9 characters), the loop adds 3 spaces, giving
        // "<3>[   12.345678] " before the message; times of 12 or more characters get no padding.
        String temp = "<" + mLogLevel.getPriority() + ">" + "[";
        // right-align the kernel time in a 12-character field
        for (int i = 12; (i - mKernelTime.length()) > 0; i--) {
            temp += " ";
        }
        return temp + mKernelTime + "] " + mMessage;
    }
}
