/*
 * Holds the latest reference linking kernel time to Android wall-clock time, found by matching log
 * lines against a "UTC; android time" pattern. findUTCTimeInfo stores a match together with the
 * caller's kernel time. getAndroidTimeStandard returns it only while the found flag is set, and
 * setRefindStardard clears that flag so callers get null until the next match.
 */
package com.mediatek.rcp.logview.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class KernelTimeConverse {
	
	public static class AndroidTimeStandard {
		public String mYear;
		public String mMonth;
		public String mDate;
		
		public String mHour;
		public String mMinute;
		public String mSecond;
		public String mMicroSecond;
		
		public String mKernelTime;

		public String toString(){
			return mYear + "-" + mMonth + "-" + mDate + " " + mHour + ":" + mMinute + ":" + mSecond;
		}
	}
	
	private static KernelTimeConverse sInstance = null;

	/**
	 * The whole line must match: any prefix, then year-month-day, hour:minute:second and a
	 * fraction group, with nothing after the fraction.
	 */
	private static Pattern sUTCTimePattern = Pattern.compile(".*UTC; android time (\\d+)-(\\d+)-(\\d+)\\s(\\d+):(\\d+):(\\d+).(\\d+)");

	private AndroidTimeStandard androidTimeInfo = null;
	private boolean bFindUTCTimeStand = false;

	private KernelTimeConverse()
	{
	}

	public static KernelTimeConverse getInstance()
	{
		if(sInstance == null){
			sInstance = new KernelTimeConverse();
		}
		return sInstance;
	}

	/**
	 * Keeps the stored data but hides it until the next successful findUTCTimeInfo.
	 */
	public void setRefindStardard(){
		bFindUTCTimeStand = false;
	}
	
	public boolean findUTCTimeInfo(String log, String kernelTime) {
		Matcher matcher = sUTCTimePattern.matcher(log);
		if (matcher.matches()) {
			androidTimeInfo = new AndroidTimeStandard();
			androidTimeInfo.mYear = matcher.group(1);
			androidTimeInfo.mMonth = matcher.group(2);
			androidTimeInfo.mDate = matcher.group(3);

			androidTimeInfo.mHour = matcher.group(4);
			androidTimeInfo.mMinute = matcher.group(5);
			androidTimeInfo.mSecond = matcher.group(6);
			androidTimeInfo.mMicroSecond = matcher.group(7);
			androidTimeInfo.mKernelTime = kernelTime;
			bFindUTCTimeStand = true;
			return true;
		} else {
			return false;
		}
	}

	public AndroidTimeStandard getAndroidTimeStandard(){
		return bFindUTCTimeStand ? androidTimeInfo : null;
	}
}
