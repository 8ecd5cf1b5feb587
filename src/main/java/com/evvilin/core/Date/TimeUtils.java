/*
 * Static helpers for dates and times: unit constants, Calendar-based arithmetic and field lookups
 * in the device's default time zone, parsing of two fixed text time stamp formats, and Android
 * display formatting. Most methods build a fresh Calendar or Joda DateTime on each call and share
 * no state. The static SimpleDateFormat instances and the mSB/mF buffer pair are the exception,
 * because every call to the matching method reuses them. Month arguments and results use
 * Calendar's 0-based numbering, where 0 is January.
 */
package com.evvilin.core.Date;

import android.content.Context;
import android.text.format.DateUtils;
import android.text.format.Time;

import com.evvilin.colorize.hd.Preferences;
import com.evvilin.core.util.APIUtils;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;
import java.util.Locale;
import java.util.TimeZone;

import org.joda.time.DateTime;

public class TimeUtils
{
	public static final int DAYS_PER_WEEK = 7;
	
	/** The number of milliseconds in a second */
    public static final int MILLISECONDS_PER_SECOND = 1000;

    /** The number of milliseconds in a minute */
    public static final int MILLISECONDS_PER_MINUTE = 60 * MILLISECONDS_PER_SECOND;

    /** The number of milliseconds in an hour */
    public static final int MILLISECONDS_PER_HOUR = 60 * MILLISECONDS_PER_MINUTE;

    /** The number of milliseconds in a half day (12 hr) */
	public static final int MILLISECONDS_PER_HALF_DAY = MILLISECONDS_PER_HOUR * 12;

	/** The number of milliseconds in an day */
    public static final int MILLISECONDS_PER_DAY = MILLISECONDS_PER_HALF_DAY * 2;

	public static final int SECONDS_PER_MINUTE = 60;

	public static final int MINUTES_PER_HOUR = 60;

	public static final int HOURS_PER_HALF_DAY = 12;

	public static final int HALF_DAYS_PER_DAY = 2;

	public static final int HOURS_PER_DAY = HOURS_PER_HALF_DAY * HALF_DAYS_PER_DAY;
	
	/**
	 * 7 * 86,400,000 = 604,800,000, which still fits in an int; a month of milliseconds would not.
	 */
	public static final int MILLISECONDS_PER_WEEK = MILLISECONDS_PER_DAY * DAYS_PER_WEEK;

	/**
	 * Locale.ENGLISH makes the English day and month names parse whatever the device locale is;
	 * the other formatters use the default locale.
	 */
	public static final SimpleDateFormat twitterFormatter = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy",Locale.ENGLISH);
	public static final SimpleDateFormat gReaderFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
	public static final SimpleDateFormat niceTimeStampFormatter = new SimpleDateFormat("MMM dd, HH:mm");
	public static final SimpleDateFormat niceTimeStampAMPMFormatter = new SimpleDateFormat("MMM dd, hh:mm a");
	public static final SimpleDateFormat defaultFormatter = new SimpleDateFormat("EEE, MMM dd 'at' hh:mm a");
	static {
		// the trailing 'Z' of a Google Reader time stamp means UTC
		gReaderFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
	}
	

	/**
	 * Integer division truncates toward zero, so 125,000 with a target of 60,000 gives 2 * 60,000
	 * = 120,000; negative times move up toward zero, and a target of 0 throws ArithmeticException.
	 */
	public static long roundDownTo(long time, long target)
	{
		long dd = time / target;
		return dd * target;
	}

	/**
	 * Adds the default zone's raw offset and DST offset in force at that instant, so in a zone two
	 * hours ahead with no DST, 0 becomes 7,200,000.
	 */
	public static long utcToLocal(long time)
	{
		Date date = new Date(time);
		Calendar c = Calendar.getInstance();
		c.setTime(date);

		long i = c.getTimeInMillis() + c.get(Calendar.DST_OFFSET) + c.get(Calendar.ZONE_OFFSET);
		return i;
	}
	
	public static Date getDate(long time)
	{
	    return new Date(time);
	}

	/**
	 * Returns how many days the month before the given one has. The day is pinned to 10 before the
	 * month is changed, so moving from a 31st can never spill into the following month; for
	 * example month 2 (March) of a leap year steps back to February and gives 29.
	 */
	public static int getDayOfLastMonth(int year, int month)
	{
		Calendar c = Calendar.getInstance();
		c.set(Calendar.DAY_OF_MONTH, 10);
        c.set(Calendar.MONTH, month);
        c.set(Calendar.YEAR, year);
        c.add(Calendar.MONTH, -1);
		return c.getActualMaximum(Calendar.DAY_OF_MONTH);
	}
	
	public static int getDayOfLastMonth(Date date)
	{
	    Calendar c = Calendar.getInstance();
	    c.setTime(date);
	    c.set(Calendar.DAY_OF_MONTH, 10);
	    c.add(Calendar.MONTH, -1);
	    return c.getActualMaximum(Calendar.DAY_OF_MONTH);
	}
	
	/**
	 * Moves to the last day of the previous month and returns its weekday as a Calendar constant
	 * (SUNDAY = 1 through SATURDAY = 7).
	 */
	public static int getDayOfLastWeek(int year, int month)
	{
		Calendar c = Calendar.getInstance();
		c.set(Calendar.DAY_OF_MONTH, 10);
        c.set(Calendar.MONTH, month);
        c.set(Calendar.YEAR, year);
        c.add(Calendar.MONTH, -1);
        c.set(Calendar.DAY_OF_MONTH, getDayOfLastMonth(year, month));
		return c.get(Calendar.DAY_OF_WEEK);
	}
	
	public static int getDayOfLastWeek(Date date)
    {
        return getDayOfLastWeek(getYear(date), getMonth(date));
    }
	
	/**
	 * Returns only the day of month after the shift, not a full date: the 30th of a 31-day month
	 * plus 3 gives 2.
	 */
	public static int addDate(Date date, int i)
	{
	    Calendar c = Calendar.getInstance();
	    c.setTime(date);
	    c.add(Calendar.DATE, i);
	    return c.get(Calendar.DATE);
	}
	
	public static long addMinute(long date, int i)
	{
        Calendar c = Calendar.getInstance();
        c.setTime(new Date(date));
        c.add(Calendar.MINUTE, i);
        
        return c.getTimeInMillis();
    }
	
	/**
	 * The day count is cast to int before the Calendar add.
	 */
	public static long addUtcDate(long date, long i)
    {
        Calendar c = Calendar.getInstance();
        c.setTime(new Date(date));
        c.add(Calendar.DATE, (int)i);
        
        return c.getTimeInMillis();
    }
	
	/**
	 * Calendar.add on DATE keeps the local wall-clock time, so across a DST change the result is
	 * 23 or 25 hours away, not 24.
	 */
	public static long addDate(long date, int i)
	{
	    Calendar c = Calendar.getInstance();
	    c.setTime(new Date(date));
	    c.add(Calendar.DATE, i);
	    
	    return c.getTimeInMillis();
	}
	
	public static long addHour(long date, int i)
	{
        Calendar c = Calendar.getInstance();
        c.setTime(new Date(date));
        c.add(Calendar.HOUR, i);
        
        return c.getTimeInMillis();
    }
	
	/**
	 * Calendar clamps the day when the target month is shorter, so rolling down from the 31st of
	 * March lands on the last day of February.
	 */
	public static long rollMonth(long date, boolean up)
	{
		Calendar c = Calendar.getInstance();
	    c.setTime(new Date(date));
	    c.add(Calendar.MONTH, up ? 1 : -1);
	    
	    long ret = c.getTimeInMillis();
	    return ret;
	}

	/**
	 * Returns the number of days in the given month; the day is set to 10 first so the month
	 * change cannot overflow.
	 */
	public static int getDayOfMonth(int year, int month)
	{
		Calendar c = Calendar.getInstance();
		c.set(Calendar.DAY_OF_MONTH, 10);
        c.set(Calendar.MONTH, month);
        c.set(Calendar.YEAR, year);
		return c.getActualMaximum(Calendar.DAY_OF_MONTH);
	}
	
	public static int getDayOfMonth(Date date)
    {
        return getDayOfMonth(getYear(date), getMonth(date));
    }
	
	public static int getYear(Date date)
    {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c.get(Calendar.YEAR);
    }
	
	/**
	 * Week numbering follows the default locale's first day of week and minimal days in the first
	 * week.
	 */
	public static int getWeekOfYear(Long currentTimeLong) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(currentTimeLong);
		return c.get(Calendar.WEEK_OF_YEAR);
	}
	
	public static int getYear(Long currentTimeLong)
	{
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(currentTimeLong);
		return c.get(Calendar.YEAR);
	}
	
	public static int getMonth(Date date)
    {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c.get(Calendar.MONTH);
    }
	
	public static int getMonth(long date)
    {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(date);
        return c.get(Calendar.MONTH);
    }
	
	public static int getDayOfWeek(Date date)
	{
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		return c.get(Calendar.DAY_OF_WEEK);
	}

	/**
	 * Parsing with a ParsePosition returns null on a mismatch rather than throwing ParseException.
	 */
	public static Date getTwitterTimeStamp(String timeStamp)
	{
		ParsePosition pos = new ParsePosition(0);
		Date twitterDate = twitterFormatter.parse(timeStamp,pos);
		return twitterDate;
	}
	
	public static Date getGReaderTimeStamp(String timeStamp)
	{
		ParsePosition pos = new ParsePosition(0);
		Date gReaderDate = gReaderFormatter.parse(timeStamp,pos);
		return gReaderDate;
	}
	
	/**
	 * Date.UTC expects the year minus 1900 and a 0-based month; the result is epoch milliseconds
	 * with no local offset applied.
	 */
	public static long getUTCTime(int year, int month, int day, int hour, int minute, int second)
	{
		Date dt = new Date(Date.UTC(year - 1900, month, day, hour, minute, second));
		return dt.getTime();
	}
	
	public static Time getNowTime()
	{
		DateTime now = new DateTime();
		Time monthNow = new Time();
		
		// Joda months run from 1 to 12 while Time uses 0 to 11, hence the -1; only the calendar
		// date is set.
		monthNow.set(now.getDayOfMonth(), now.getMonthOfYear()-1, now.getYear());
		return monthNow;
	}
	
	public static long getCurrentTimeMillis()
	{
		return System.currentTimeMillis();
	}
	
	public static int getHours()
	{
		DateTime now = new DateTime();
		return now.getHourOfDay();
	}
	
	public static int getDate()
	{
		DateTime now = new DateTime();
		return now.getDayOfMonth();
	}
	
	public static String formatDateRange(Context context, long startMillis,
            long endMillis, int flags, String timezone) {

		String dataText;
		// Before KitKat the timezone argument is not used and the range is formatted in UTC.
		if(!APIUtils.hasKitkat())
		{
			flags |= DateUtils.FORMAT_UTC;
			dataText = DateUtils.formatDateRange(context, startMillis, endMillis, flags);
		}
		else
		{
			// The shared Formatter appends to mSB, so the buffer is cleared first or earlier
			// output would be left in front of the new text.
			mSB.setLength(0);
		    dataText = DateUtils.formatDateRange(context, mF, startMillis, endMillis, flags, timezone).toString();
		}
		
		return  dataText;
	}
	
	public static String formatDateRange(Context context, long startMillis,
            long endMillis, int flags) {

		String dataText;
		dataText = DateUtils.formatDateRange(context, startMillis, endMillis, flags).toString();
		
		return  dataText;
	}
	
	 /**
	  * Backing buffer and Formatter reused by every KitKat-and-later call to the five-argument
	  * formatDateRange.
	  */
	 private static StringBuilder mSB = new StringBuilder(50);
     private static Formatter mF = new Formatter(mSB, Locale.getDefault());
	 
	public static long getToDay()
	{
		Time time = getNowTime();
		// normalize(true) ignores the DST flag and returns the epoch milliseconds of the start of
		// today's date.
		return time.normalize(true);
	}
	
    
    /**
     * The choice between an absolute and a relative stamp comes from the user preference read on
     * each call.
     */
    public static CharSequence getRelativeTimeSpanString(Context context, long time)
    {
         CharSequence sequence;
         boolean showLastRefreshTime =  Preferences.getShowLastRefreshTimeVal(context);
         
         sequence = getRelativeTimeSpanString(context, time, showLastRefreshTime);
         
         return sequence;
    }
    
   
    public static CharSequence getRelativeTimeSpanString(Context context, long time, boolean showLastRefreshTime)
    {
         CharSequence sequence;
         
         // When true, an absolute stamp is shown, using the 24-hour or AM/PM pattern according to
         // the time format preference; otherwise DateUtils yields a relative phrase measured from
         // now.
         if(showLastRefreshTime)
         {
        	 boolean is24HourFormat =  Preferences.getTimeFormatVal(context);
         	 sequence = is24HourFormat ? niceTimeStampFormatter.format(new Date(time)): niceTimeStampAMPMFormatter.format(new Date(time));
         }
         else sequence = DateUtils.getRelativeTimeSpanString(time);
         
         return sequence;
    }
    
    public static String getMonthString(Date date) {
		SimpleDateFormat sdf = new SimpleDateFormat("MMMM", Locale.getDefault());
	    return sdf.format(date);
	}
    
    /**
     * Swaps the two parts around ", ": "Mon, Jan 5" becomes "Jan 5, Mon"; input without exactly
     * one separator comes back unchanged.
     */
    public static String formatDate(String date)
    {
    	String[] dateString = date.split(", ");
    	if(dateString.length == 2) return dateString[1] + ", " + dateString[0];
    	else return date;
    }
    
    /**
     * Adds the offset to a fixed base day, so the weekday name repeats every 7 offsets; %tA prints
     * the full name in the default locale.
     */
    public static String getFullDayName(int day)
	{
        Calendar c = Calendar.getInstance();
        c.set(2011, 7, 6, 0, 0, 0);
        c.add(Calendar.DATE, day);
        
        return String.format("%tA", c);
	}
    
    public static String getShortDayName(int day)
	{
    	// Before Jelly Bean MR1, day is passed to DateUtils as a Calendar weekday constant; from
    	// that version on it is an offset from the fixed base day, formatted with %ta.
    	if(!APIUtils.hasJellyBeanMR1()) return  DateUtils.getDayOfWeekString(day, DateUtils.LENGTH_MEDIUM);
    	
        Calendar c = Calendar.getInstance();
        c.set(2011, 7, 6, 0, 0, 0);
        c.add(Calendar.DATE, day);
        
        return String.format("%ta", c);
	}

}
