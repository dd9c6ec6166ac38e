/*
 * Declares FOLDER_TYPE, a set of folder kinds, and a no-argument pathChanged callback.
 */
package com.mediatek.rcp.logview;

public interface ILogPathChangedListener {
	enum FOLDER_TYPE { AEE_LOG, PARSER_FOLDER, MOBILELOG_LOG, CLDI_LOG, UNKOWN }

	void pathChanged();
}
