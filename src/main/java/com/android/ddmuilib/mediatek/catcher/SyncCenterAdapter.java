/*
 * Turns a logcat timestamp of the form MM-dd HH:mm:ss.SSS into a long time value, taking the year
 * from the system clock because logcat omits it; on Windows the native file-time conversion is
 * used, elsewhere epoch milliseconds.
 */
package com.android.ddmuilib.mediatek.catcher;

import com.mediatek.rcp.logview.util.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SyncCenterAdapter {

	public static long logcatTimeToFileTime(String strTime){
		long ft = -1L;

		try {
			Date parseTime = new SimpleDateFormat("MM-dd HH:mm:ss.SSS").parse(strTime);

			// Characters 15 to 17 are the three digits after the dot in a full timestamp.
			int mille = Integer.parseInt(strTime.substring(15,18));

			Date d = new Date();         // get sys date
			int year = d.getYear();
			parseTime.setYear(year);           // set bplog time year to sys date

			int second = parseTime.getSeconds();
			int mns = parseTime.getMinutes();
			int hour = parseTime.getHours();
			int day = parseTime.getDate();
			int month = parseTime.getMonth()+1;

			if(Utils.isWin32()) {
				ft = SystemTimeJNI.systemtimeToFiletime(year+1900,month,0,day,hour,mns,second,mille);
			}else {
				ft = parseTime.getTime();
			}
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (UnsatisfiedLinkError e) {
			Utils.logError(e.getMessage());
			ft = 0;
		} catch (NoClassDefFoundError e) {
			ft = 0;
		}

		return ft;
	}
}
