/*
 * Carries a numeric decode status and message lines back to the caller.
 */
package com.mediatek.ibox;

import java.util.ArrayList;

public class DataToUi {
	public ArrayList<String> mResult;
	public int mRev;

	public DataToUi() {
		mResult = new ArrayList<String>();
	}
}
