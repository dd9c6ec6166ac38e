/*
 * Checks the native conversions between a FILETIME count of 100-nanosecond ticks since 1601-01-01
 * UTC and a broken-down time, comparing them with Java's own date arithmetic. The date fields are
 * passed in the order year, month, dayOfWeek, day, hour, minute, second, milliseconds.
 */
package com.android.ddmuilib.mediatek.catcher;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.Instant;
import java.time.temporal.ChronoUnit;

import org.junit.jupiter.api.Test;

/**
 * The native library systemtime, loaded from the plug-in.
 */
public class SystemTimeJNITest {

	static long fileTime(String utc) {
		// A millisecond is 10000 ticks, so 1601-01-01T00:00:00Z gives 0, and one second later
		// gives 10000000.
		return ChronoUnit.MILLIS.between(Instant.parse("1601-01-01T00:00:00Z"), Instant.parse(utc)) * 10000L;
	}

	@Test
	void leapDayConvertsToItsFileTimeAndBack() {
		// The date is 29 February 2016, a Monday, so dayOfWeek is 1.
		long ft = SystemTimeJNI.systemtimeToFiletime(2016, 2, 1, 29, 13, 45, 30, 123);
		assertEquals(fileTime("2016-02-29T13:45:30.123Z"), ft);

		SystemTime st = new SystemTime();
		SystemTimeJNI.fileTimeToSystemtime(ft, st);
		assertEquals("2016-2-1-29 13:45:30.123", st.year + "-" + st.month + "-" + st.dayOfWeek + "-"
				+ st.day + " " + st.hour + ":" + st.minute + ":" + st.second + "." + st.milliseconds);

		// The start of the epoch converts back to 1601-01-01, a Monday, at midnight.
		SystemTimeJNI.fileTimeToSystemtime(fileTime("1601-01-01T00:00:00Z"), st);
		assertEquals("1601-1-1-1 0:0:0.0", st.year + "-" + st.month + "-" + st.dayOfWeek + "-"
				+ st.day + " " + st.hour + ":" + st.minute + ":" + st.second + "." + st.milliseconds);
		// The date is 31 December 2000, a Sunday, so dayOfWeek is 0; this checks the last
		// millisecond of a leap year.
		assertEquals(fileTime("2000-12-31T23:59:59.999Z"),
				SystemTimeJNI.systemtimeToFiletime(2000, 12, 0, 31, 23, 59, 59, 999));
	}

	@Test
	void mainRuns() {
		// Passes only if main returns without throwing when it is given no arguments.
		SystemTimeJNI.main(new String[0]);
	}
}
