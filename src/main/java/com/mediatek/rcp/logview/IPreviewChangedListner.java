/*
 * One callback that hands the listener a file path; PreViewView shows that file's text.
 */
package com.mediatek.rcp.logview;

public interface IPreviewChangedListner {
	void update(String path);
}
