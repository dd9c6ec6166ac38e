/*
 * One no-argument FolderChanged callback; no folder is passed to the listener.
 */
package com.mediatek.rcp.logview;

public interface IMTKLOGFolderChangedListener {
	void FolderChanged();
}
