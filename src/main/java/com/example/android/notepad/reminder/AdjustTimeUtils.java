/*
 * Wraps a single GregorianCalendar in a chosen time zone and exposes its fields and its instant in
 * milliseconds for reminder time arithmetic. Every getter and setter reads or changes that one
 * calendar, and the copy constructor and set(AdjustTimeUtils) clone it, so two instances never
 * share one. Months are zero-based as in Calendar, while getWeekDay shifts days to start at zero.
 * setMonth clamps the day of month so that changing month does not roll over into the next month.
 */
package com.example.android.notepad.reminder;

import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * AdjustTimeUtils support data time formal calculation .
 */
public class AdjustTimeUtils {
    /**
     * These values equal java.util.Calendar's field numbers of the same meaning, for example
     * MONTH_DAY matches DAY_OF_MONTH and YEAR_DAY matches DAY_OF_YEAR.
     */
    public static final int SECOND = 13;
    public static final int MINUTE = 12;
    public static final int HOUR = 10;
    public static final int MONTH_DAY = 5;
    public static final int MONTH = 2;
    public static final int YEAR = 1;
    public static final int WEEK_DAY = 7;
    public static final int YEAR_DAY = 6;
    public static final int WEEK_OF_YEAR = 3;

    /**
     * Same numbering as Calendar's day constants; getWeekDay returns these minus one, so Sunday is
     * 0 there.
     */
    public static final int SUNDAY = 1;
    public static final int MONDAY = 2;
    public static final int TUESDAY = 3;
    public static final int WEDNESDAY = 4;
    public static final int THURSDAY = 5;
    public static final int FRIDAY = 6;
    public static final int SATURDAY = 7;

    /**
     * The Julian day of the epoch, that is, January 1, 1970 on the Gregorian
     * calendar.
     */
    public static final int EPOCH_JULIAN_DAY = 2440588;
    private static final String TAG = "CustTime";
    /**
     * Number of milliseconds in a second.
     */
    public static final int SECOND_MILLIS = 1000;

    /**
     * Number of milliseconds in a minute.
     */
    public static final int MINUTE_MILLIS = 60 * SECOND_MILLIS;

    /**
     * Number of milliseconds in a hour.
     */
    public static final int HOUR_MILLIS = 60 * MINUTE_MILLIS;

    /**
     * Number of milliseconds in a day.
     */
    public static final int MONTH_DAY_MILLIS = 24 * HOUR_MILLIS;

    public static final String TIMEZONE_UTC = TimeZone.getTimeZone("UTC")
            .toString();

    // COMMON YEAR ;normal case
    public int[] monthArray_commonYear = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
    // leap year , Feb is 29 days.
    public int[] monthArray_leapYear = {31, 29, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};

    /**
     * The only state; each operation goes through this calendar.
     */
    GregorianCalendar mCalendar = null;

    /**
     * Copy constructor.
     */
    public AdjustTimeUtils(AdjustTimeUtils c) {
        // Cloned so that later changes to either object do not affect the other.
        mCalendar = (GregorianCalendar) c.mCalendar.clone();
    }

    public AdjustTimeUtils(String timezone) {
        // TimeZone.getTimeZone falls back to GMT for an ID it does not recognise.
        mCalendar = new GregorianCalendar(TimeZone.getTimeZone(timezone));
    }

    public AdjustTimeUtils(TimeZone tz) {
        mCalendar = new GregorianCalendar(tz);
    }

    public AdjustTimeUtils() {
        this(TimeZone.getDefault().getID());
    }

    public long toMillis(boolean ignoreDst) {
        return mCalendar.getTimeInMillis();
    }

    /**
     * Clearing resets every field, so until new fields are set the instant is the epoch in the
     * newly set zone.
     */
    public void clear(String timeZone) {
        mCalendar.clear();
        setTimeZone(timeZone);
    }

    public void set(long millis) {
        // A value of -1 is treated as no time and leaves the calendar unchanged.
        if (millis == -1) {
            return;
        }
        mCalendar.setTimeInMillis(millis);
    }

    public void setToNow() {
        mCalendar.setTimeInMillis(System.currentTimeMillis());
    }

    public long getCurrentMillis() {
        // Reads the system clock and does not touch mCalendar.
        GregorianCalendar c = new GregorianCalendar();
        return c.getTimeInMillis();
    }

    public TimeZone getTimeZone() {
        return mCalendar.getTimeZone();
    }

    public void setTimeZone(TimeZone tz) {
        mCalendar.setTimeZone(tz);
    }

    public void setTimeZone(String tz) {
        setTimeZone(TimeZone.getTimeZone(tz));
    }

    public static String getCurrentTimezone() {
        return TimeZone.getDefault().getID();
    }

    public long getTimeInMillis() {
        return mCalendar.getTimeInMillis();
    }

    public void set(AdjustTimeUtils c) {
        mCalendar = (GregorianCalendar) c.mCalendar.clone();
    }

    public void switchTimezone(TimeZone z) {
        // Reading the instant first and setting it again after the zone change keeps the same
        // moment while the wall-clock fields move, for example 12:00 UTC becomes 20:00 in a UTC+8
        // zone.
        long millis = mCalendar.getTimeInMillis();
        mCalendar.setTimeZone(z);
        mCalendar.setTimeInMillis(millis);
    }

    public void switchTimezone(String timezone) {
        switchTimezone(TimeZone.getTimeZone(timezone));
    }

    public int getYear() {
        // A date in the BC era (ERA 0) is reported as year 0.
        if (mCalendar.get(GregorianCalendar.ERA) == 0) {
            return 0;
        }
        return mCalendar.get(GregorianCalendar.YEAR);
    }

    public int getMonth() {
        return mCalendar.get(GregorianCalendar.MONTH);
    }

    public int getMonthDay() {
        return mCalendar.get(GregorianCalendar.DAY_OF_MONTH);
    }

    public int getWeekDay() {
        int temp = mCalendar.get(GregorianCalendar.DAY_OF_WEEK);
        // Calendar's Sunday=1 to Saturday=7 becomes 0 to 6.
        return temp - 1;
    }

    public int getYearday() {
        return mCalendar.get(GregorianCalendar.DAY_OF_YEAR);
    }

    public void setTimeInMillis(long milliseconds) {
        mCalendar.setTimeInMillis(milliseconds);
    }

    public void setYear(int year) {
        mCalendar.set(GregorianCalendar.YEAR, year);
    }

    public void setMonth(int month) {
        int[] monthArray;
        // The leap-year check uses the year currently set, so setYear should come before setMonth
        // when both change.
        if (mCalendar.isLeapYear(getYear())) {
            monthArray = monthArray_leapYear;
        } else {
            monthArray = monthArray_commonYear;
        }
        // Clamps the day before the month changes: Jan 31 with setMonth(1) in 2023 first sets day
        // 28, giving Feb 28 instead of a lenient roll into March. Months outside 0 to 11 skip the
        // clamp and are left to the calendar.
        if ((month >= 0) && (month <= 11)) {
            if (getMonthDay() > monthArray[month]) {
                this.setMonthDay(monthArray[month]);
            }
        }
        mCalendar.set(GregorianCalendar.MONTH, month);
    }

    public void setMonthDay(int day) {
        mCalendar.set(GregorianCalendar.DAY_OF_MONTH, day);
    }

    public void setHour(int hour) {
        mCalendar.set(GregorianCalendar.HOUR_OF_DAY, hour);
    }

    public void setMinute(int minute) {
        mCalendar.set(GregorianCalendar.MINUTE, minute);
    }

    public int getHour() {
        return mCalendar.get(GregorianCalendar.HOUR_OF_DAY);
    }

    public int getMinute() {
        return mCalendar.get(GregorianCalendar.MINUTE);
    }

    public void set(int second, int minute, int hour, int monthDay, int month,
                    int year) {
        // Month is zero-based; the calendar recomputes its instant lazily on the next read.
        mCalendar.set(year, month, monthDay, hour, minute, second);
    }

    public void set(int monthDay, int month, int year) {
        // Changes only the date, so the time of day stays as it was.
        mCalendar.set(year, month, monthDay);
    }

    @Override
    public String toString() {
        // The month is printed zero-based, so January shows as 0.
        return " year:" + getYear() + " month:" + getMonth() + " monthDay:" + getMonthDay()
                + " hour:" + getHour() + " minute:" + getMinute();
    }
}
