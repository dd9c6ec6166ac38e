/*
 * Holds the standard-output and standard-error lines collected from one external command run.
 */
package com.mediatek.ibox;

import java.util.ArrayList;

public class PcCmdResult
{
	public ArrayList<String> mStdresult;
	public ArrayList<String> mErrresult;

	public PcCmdResult()
	{
		mStdresult = new ArrayList<String>();
		mErrresult = new ArrayList<String>();
	}
}
