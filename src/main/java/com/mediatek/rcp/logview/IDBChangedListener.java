/*
 * One no-argument callback; the listener learns only that a change happened.
 */
package com.mediatek.rcp.logview;

public interface IDBChangedListener {
	void DBChanged();
}
