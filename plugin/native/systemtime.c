/*
 * The native library "systemtime" of SystemTimeJNI: converts between calendar fields and a file
 * time, the count of 100-nanosecond intervals since 1601-01-01 00:00 UTC.
 */
#include <jni.h>

#define TICKS_PER_MILLI 10000LL
#define MILLIS_PER_DAY 86400000LL
/* days from 1601-01-01 to 1970-01-01 */
#define DAYS_1601_TO_1970 134774LL

/* Days since 1970-01-01 of a date in the proleptic Gregorian calendar (month 1 to 12). */
static long long days_from_civil(long long y, int m, int d)
{
	long long era;
	long long yoe, doy, doe;

	y -= m <= 2;
	era = (y >= 0 ? y : y - 399) / 400;
	yoe = y - era * 400;
	doy = (153 * (m + (m > 2 ? -3 : 9)) + 2) / 5 + d - 1;
	doe = yoe * 365 + yoe / 4 - yoe / 100 + doy;
	return era * 146097 + doe - 719468;
}

/* The date of a count of days since 1970-01-01. */
static void civil_from_days(long long z, int *year, int *month, int *day)
{
	long long era, doe, yoe, doy, mp, y;

	z += 719468;
	era = (z >= 0 ? z : z - 146096) / 146097;
	doe = z - era * 146097;
	yoe = (doe - doe / 1460 + doe / 36524 - doe / 146096) / 365;
	y = yoe + era * 400;
	doy = doe - (365 * yoe + yoe / 4 - yoe / 100);
	mp = (5 * doy + 2) / 153;
	*day = (int) (doy - (153 * mp + 2) / 5 + 1);
	*month = (int) (mp < 10 ? mp + 3 : mp - 9);
	*year = (int) (y + (*month <= 2));
}

JNIEXPORT jlong JNICALL Java_com_android_ddmuilib_mediatek_catcher_SystemTimeJNI_systemtimeToFiletime(
		JNIEnv *env, jclass cls, jint year, jint month, jint dayofweek, jint day, jint hour,
		jint minute, jint second, jint millis)
{
	long long days = days_from_civil(year, month, day) + DAYS_1601_TO_1970;
	long long ms = days * MILLIS_PER_DAY
			+ ((hour * 60LL + minute) * 60LL + second) * 1000LL + millis;

	return (jlong) (ms * TICKS_PER_MILLI);
}

static void set_field(JNIEnv *env, jobject obj, jclass cls, const char *name, int value)
{
	jfieldID id = (*env)->GetFieldID(env, cls, name, "I");

	if (id != NULL) {
		(*env)->SetIntField(env, obj, id, value);
	}
}

JNIEXPORT void JNICALL Java_com_android_ddmuilib_mediatek_catcher_SystemTimeJNI_fileTimeToSystemtime(
		JNIEnv *env, jclass cls, jlong filetime, jobject systemtime)
{
	long long ms = filetime / TICKS_PER_MILLI;
	long long days = ms / MILLIS_PER_DAY;
	long long rest = ms % MILLIS_PER_DAY;
	int year, month, day;
	jclass holder = (*env)->GetObjectClass(env, systemtime);

	civil_from_days(days - DAYS_1601_TO_1970, &year, &month, &day);
	set_field(env, systemtime, holder, "year", year);
	set_field(env, systemtime, holder, "month", month);
	/* 1601-01-01 was a Monday; 0 is Sunday */
	set_field(env, systemtime, holder, "dayOfWeek", (int) ((days + 1) % 7));
	set_field(env, systemtime, holder, "day", day);
	set_field(env, systemtime, holder, "hour", (int) (rest / 3600000));
	set_field(env, systemtime, holder, "minute", (int) (rest / 60000 % 60));
	set_field(env, systemtime, holder, "second", (int) (rest / 1000 % 60));
	set_field(env, systemtime, holder, "milliseconds", (int) (rest % 1000));
}
