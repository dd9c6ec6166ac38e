/*
 * Two syncTimeChanged overloads: one receives a time as a long, the other a selected item string.
 */
package com.mediatek.rcp.logview;

public interface ITimeSyncChangedListener {
	void syncTimeChanged(long time);

	void syncTimeChanged(String selectedItem);
}
