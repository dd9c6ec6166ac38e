/*
 * Converts a kernel timestamp into a wall-clock "MM-dd HH:mm:ss.mmm" string. It uses a reference
 * from KernelTimeConverse that pairs a known Android date with the kernel time at which that date
 * was logged. ParseDateFromString calls calculateKernerlTime, which returns the whole seconds
 * since that reference and leaves the millisecond digits in mMircoSecond; ParseDateFromString then
 * appends those digits.
 */
package com.mediatek.rcp.logview.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DateWithTimeZome {

	private final  int mSecond = 1000;
	private static DateWithTimeZome sThis = null;
	
	/**
	 * Fraction digits left by calculateKernerlTime for the caller to append; null means no
	 * fraction is shown.
	 */
	private String mMircoSecond = null;
	/**
	 * Splits a double's decimal text into integer seconds and fraction digits; a value printed in
	 * exponent form does not match.
	 */
	private static Pattern sKernelTimePattern = Pattern.compile("^(\\d+)\\.(\\d+)$");

	private String oldTimeZoneID = null;
	private int oldTimeZoneOffSet = 0;
	private TimeZone oldTZ = null;
	
	private DateWithTimeZome()
	{
		
	}
	
	public static DateWithTimeZome getInstance(){
		if(sThis == null){
			return new DateWithTimeZome();
		}
		return sThis;
	}
	
	public String ParseDateFromString(KernelTimeConverse.AndroidTimeStandard timeStandard, String timeZoneID, String newKernelTime) {
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		if(timeStandard != null){
			try {
				int timeZoneOffSet = 0;
				TimeZone tz = null;
				if(timeZoneID != oldTimeZoneID){
					tz =  TimeZone.getTimeZone(timeZoneID);
					timeZoneOffSet = tz.getRawOffset();
					oldTimeZoneID = timeZoneID;
					oldTimeZoneOffSet = timeZoneOffSet;
					oldTZ = tz;
				}else {
					timeZoneOffSet = oldTimeZoneOffSet;
					tz = oldTZ;
				}
				
				// The reference fields must form "yyyy-MM-dd HH:mm:ss" to parse with the pattern
				// above.
				Date  date = sdf.parse(timeStandard.toString());

				// Must run before the fraction check below, because it sets mMircoSecond.
				long time = date.getTime() + calculateKernerlTime(timeStandard, newKernelTime)*mSecond;
				sdf = new SimpleDateFormat("MM-dd HH:mm:ss");
				
				String retString = sdf.format(new Date(time)).toString();
				if(mMircoSecond != null){

					if(mMircoSecond.length() >= 3){
						retString += "." + mMircoSecond.substring(0,3);
					}else {
						// A shorter fraction is padded on the right: "25" is 250 ms.
						retString += "." + (mMircoSecond + "00").substring(0,3);
					}
				}
				return retString;
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}else {
			System.out.println(" *****  timeStandard = null  ****");
		}
		
		// Returned when there is no reference or its date fails to parse.
		return "??-?? ??:??:??.???";
	}

	private int calculateKernerlTime(KernelTimeConverse.AndroidTimeStandard timeStandard, String newKernelTime)
	{
		int second = 0;
		if(timeStandard != null && newKernelTime != null){
			double newTime = Double.parseDouble(newKernelTime);
			double standTime = Double.parseDouble(timeStandard.mKernelTime);
			double standUTCTime = Double.parseDouble("0."+timeStandard.mMicroSecond);
			// Example: reference kernel time "100.5" with fraction "250" and new kernel time
			// "102.0" give 102.0 - 100.5 + 0.25 = 1.75, so second is 1 and the fraction "75" is
			// shown as ".750".
			double ret = newTime - standTime + standUTCTime;
			if(ret > 0){
				second = 0;
				mMircoSecond = "" + ret;
				Matcher matcher = sKernelTimePattern.matcher(mMircoSecond);
				if(matcher.matches()){
					second = Integer.parseInt(matcher.group(1));
					mMircoSecond = matcher.group(2);
					if(mMircoSecond.length() > 3){
						mMircoSecond = mMircoSecond.substring(0, 3);
					}
				}else {
					mMircoSecond = null;
				}
			}else {
				if(timeStandard.mMicroSecond.length() > 3){
					mMircoSecond = timeStandard.mMicroSecond.substring(0, 3);
				}else {
					mMircoSecond = timeStandard.mMicroSecond;
				}
			}
		}else {
			mMircoSecond = null;
		}
		return second;
	}


}
