package com.android.ddmuilib.logcat;

/**
 * A listener that a LogCatReceiver keeps registered; the receiver reads whole files, so it
 * sends no events.
 */
public interface ILogCatMessageEventListener {
}
