/*
 * Builds widget calendar data as in-memory MatrixCursor rows from the events that
 * CalendarAPI.calendarQuery returns. query reads a start time and a limit from the URI through
 * DataContract.Calendar and picks a builder by path. Calendar and month paths get a month grid: a
 * header row per month, then week rows of seven day cells. Agenda paths get one row per event per
 * day, with day headers, and days paths get one row per day that has events. A content observer on
 * the system calendar events URI sets a stored preference to null and broadcasts a refresh to four
 * widget types whenever events change.
 */
package com.evvilin.colorize.hd.Calendar;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.text.format.Time;

import com.evvilin.colorize.hd.Preferences;
import com.evvilin.colorize.hd.R;
import com.evvilin.colorize.hd.WidgetType;
import com.evvilin.colorize.hd.sync.BroadcastReceiver;
import com.evvilin.core.Calendar.CalendarAPI;
import com.evvilin.core.Calendar.ClientEvent;
import com.evvilin.core.DataContract;
import com.evvilin.core.Date.TimeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class CalendarDataProvider extends ContentProvider {
	
    /**
     * The int codes are compile-time constants, so buildUriMatcher sees their values here even
     * though they are declared below.
     */
    private static final UriMatcher URI_MATCHER = buildUriMatcher();

    /**
     * Match codes from URI_MATCHER; calendar and month both feed getCalendar and differ only in
     * the preference key for the weekday text color.
     */
    private static final int URI_CALENDAR = 0;
    private static final int URI_MONTH = 1;
    private static final int URI_AGENDA = 3;
    private static final int URI_DAY = 4;

    /**
     * Static, so it is shared by every instance and by mObserver; the first onCreate sets it and
     * later calls leave it as is.
     */
    private static Context mContext = null;
    
    /**
     * Each path is registered bare and with one wildcard segment, and agenda also with two, so
     * extra segments in the URI match the same code; any other path gives NO_MATCH, and query
     * throws for it.
     */
    private static UriMatcher buildUriMatcher() {
        UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        matcher.addURI("com.evvilin.colorize.hd.Calendar", "calendar", URI_CALENDAR);
        matcher.addURI("com.evvilin.colorize.hd.Calendar", "calendar/*", URI_CALENDAR);
        matcher.addURI("com.evvilin.colorize.hd.Calendar", "month", URI_MONTH);
        matcher.addURI("com.evvilin.colorize.hd.Calendar", "month/*", URI_MONTH);
        matcher.addURI("com.evvilin.colorize.hd.Calendar", "agenda", URI_AGENDA);
        matcher.addURI("com.evvilin.colorize.hd.Calendar", "agenda/*", URI_AGENDA);
        matcher.addURI("com.evvilin.colorize.hd.Calendar", "agenda/*/*", URI_AGENDA);
        matcher.addURI("com.evvilin.colorize.hd.Calendar", "days", URI_DAY);
        matcher.addURI("com.evvilin.colorize.hd.Calendar", "days/*", URI_DAY);
        return matcher;
    }
	
    /**
     * Because mContext is static, the observer is registered only on the first onCreate in the
     * process; unregistering first keeps mObserver from being registered twice, and the true flag
     * also reports changes to URIs below the events URI.
     */
    public boolean onCreate() {
    	if(mContext == null) {
    		mContext = getContext();
    		
            Uri CONTENT_URI = Uri.parse("content://com.android.calendar/events");
            mContext.getContentResolver().unregisterContentObserver(mObserver);
            mContext.getContentResolver().registerContentObserver(
            		CONTENT_URI, true, mObserver);  
    	}
        return true;
    }

    /**
     * Synchronized, so concurrent widget queries build their cursors one at a time on this
     * instance.
     */
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
        String sortOrder) {
		assert uri.getPathSegments().isEmpty();

	    // The limit counts months for the calendar and month paths and days for the agenda and
	    // days paths; Integer.valueOf throws NumberFormatException if it is null or not numeric.
	    String limitDay = DataContract.Calendar.getLimit(uri);
	    long startTime = DataContract.Calendar.getStartTime(uri);
	    MatrixCursor temp = null;
	    
	    switch(URI_MATCHER.match(uri)) {
        case URI_CALENDAR:
        	temp = getCalendar(mContext, projection, startTime, Integer.valueOf(limitDay), Preferences.getCustomFontColor(mContext, "PREF_CAL_WEEKDAY_FONT_COLOR", mContext.getResources().getColor(R.color.widget_day_item)));
            break;
        case URI_MONTH:
        	temp = getCalendar(mContext, projection, startTime, Integer.valueOf(limitDay), Preferences.getCustomFontColor(mContext, "PREF_MAGEN_WEEKDAY_FONT_COLOR", mContext.getResources().getColor(R.color.widget_day_item)));
            break;
        case URI_AGENDA:
        	temp = getAgenda(mContext, projection, startTime, Integer.valueOf(limitDay), Preferences.getShowTodayTomorrow(mContext), DataContract.Calendar.getIncludeEmptyDay(uri));
            break;
        case URI_DAY:
        	temp = getDay(mContext, projection, startTime, Integer.valueOf(limitDay), Preferences.getShowTodayTomorrow(mContext));
            break;
        default:
            throw new IllegalStateException("Unrecognized URI:" + uri);
        }
	    return temp;
    }

    /**
     * getType, insert and delete return fixed values and touch no data.
     */
    public String getType(Uri uri) {
        return null;
    }

    public Uri insert(Uri uri, ContentValues values) {
    	return null;
    }

    public int delete(Uri uri, String selection, String[] selectionArgs) {
    	return 0;
    }

    /**
     * Returns 1 for any URI and stores nothing.
     */
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        assert uri.getPathSegments().size() == 1;
        return 1;
    }
    
    /**
     * Lays out a month grid per month in the range; projection columns are used by fixed index, so
     * it must have at least 40 columns in the layout the widget expects.
     */
    private MatrixCursor getCalendar(Context context, String[] projection, long startTime, int limitMonth, int currentMonthTextColor) {
		long now;
		long monthTime;
		ClientEvent event;
	    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
	    boolean isShowAllCalendar = Preferences.getShowAllCalendar(context);
	    int startMonth = TimeUtils.getMonth(startTime);
	    int startYear = TimeUtils.getYear(startTime);
    	int endYear = startYear;
	    int month = startMonth;
	    // Months run 0 to 11. Example: startMonth 10 with limitMonth 3 gives 13, so endYear moves
	    // on by one and endMonth = 10 + 3 - 13 = 0. Only one year boundary is handled.
	    int endMonth = month+limitMonth-1;
	    if (month+limitMonth == 12) {
	    	endMonth = 11;
	    } else if (month+limitMonth > 12) {
	    	endYear++;
	    	endMonth = month + limitMonth -13;
	    }
	    // The query window starts at midnight on the first day of the start month, so days before
	    // startTime in that month still get their events.
	    Time time = new Time();
	    time.set(startTime);
	    time.monthDay = 1;
	    time.hour = 0;
	    time.minute = 0;
	    time.second = 0;
        long startDay = time.normalize(true);        
	    // 31 days per month is never shorter than the months covered, so every displayed day falls
	    // inside the query.
	    int days = limitMonth * 31;
	    List<ClientEvent> list = CalendarAPI.calendarQuery(preferences, context.getContentResolver(), startDay, days, isShowAllCalendar, null);
	    // Maps a Julian day, as a string, to one ClientEvent. A multi-day event is cloned onto
	    // each day it spans, and later events for an occupied day are merged into that day's clone
	    // through AddEventData.
	    HashMap<String, ClientEvent> maps = new HashMap<String, ClientEvent>();
	    for (ClientEvent event1 : list) {
	    	for(long iDay = event1.getStartDay(); iDay <= event1.getEndDay(); iDay++) {
		    	ClientEvent dayEvent = maps.get(String.valueOf(iDay));
		    	if(dayEvent == null) {
		    		maps.put(String.valueOf(iDay), event1.clone());
		    	}else if(event1.clone() != null){		    		
		    		dayEvent.AddEventData(event1.clone());
		    		maps.remove(String.valueOf(iDay));
		    		maps.put(String.valueOf(iDay), dayEvent);			    		
		    	}	    		
	    	}
	    }	
	    
	    // Row columns: 1, 3 and 4 are row flags, 2 is the month title, and day cell k (1 to 7)
	    // uses columns 5k to 5k+4 for the day number, titles, colors, day millis and text color.
	    MatrixCursor retC = new MatrixCursor(projection);
	    Time dayTime = new Time();
    	time = new Time();
    	// The first year starts at startMonth and the last ends at endMonth; a range inside a
    	// single year uses both bounds.
    	for (int y = startYear; y <= endYear; y++) {
    		int start;
    		int end;
    		if(y == startYear) {
    			start = startMonth;
    			end = 11;
    			if(startYear == endYear)
    				end = endMonth;
    		}else if(y == endYear) {
    			start = 0;
    			end = endMonth;
    		}else {
    			start = 0;
    			end = 11;
    		}
    		for (int m = start; m <= end; m++) {
    			Object[] os = new Object[projection.length];
    			int d;
    			int dayCount = 1;
    			// month header row
    			time.set(10, m, y);
		        // Only month and year are formatted (FORMAT_NO_MONTH_DAY), so any day of the month
		        // serves for the title.
		        monthTime = time.normalize(true);
		        os[1] = 8;
    			os[2] = TimeUtils.formatDateRange(context, monthTime, monthTime, DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_NO_MONTH_DAY, Time.TIMEZONE_UTC).toString();
    			os[3] = "0";
    			os[4] = "8";
    			retC.addRow(os);
    			// Week rows swap the "0"/"8" flags in columns 3 and 4 relative to the header row.
    			os = new Object[projection.length];
        		os[1] = 8;
        		os[3] = "8";
        		os[4] = "0";
        		int dayEndCount = TimeUtils.getDayOfLastMonth(y, m);
        		int dayOfLastWeek = TimeUtils.getDayOfLastWeek(y, m);
        		// With a Monday start the leading count drops by one, and 0 becomes 7, which means
        		// no leading cells.
        		dayOfLastWeek = Preferences.getStartWeekMonday(context) ? dayOfLastWeek-1: dayOfLastWeek;
        		dayOfLastWeek = (Preferences.getStartWeekMonday(context) && dayOfLastWeek == 0) ? 7: dayOfLastWeek;
        		// fill the first week with the trailing days of the previous month
        		if(dayOfLastWeek != 7) {
	        		// Example: dayOfLastWeek 3 and dayEndCount 31 give 28, so cells 1 to 3 get 29,
	        		// 30 and 31, and this month's first day goes into cell 4.
	        		dayEndCount = dayEndCount - dayOfLastWeek;
	        		addOtherMonthDay(os, dayEndCount, 1, dayOfLastWeek);
	        		dayCount = dayCount + dayOfLastWeek;
        		}
        		// dayCount is the cell (1 to 7) that day d goes into.
        		for (d = 1; d <= TimeUtils.getDayOfMonth(y, m); d++) {
			        dayTime.set(d, m, y);
			        now = dayTime.normalize(true);        
			        // Looks the day up by its Julian day, using that date's own gmtoff so
			        // daylight-saving shifts pick the right key.
			        event = getEvent(maps, dayTime.gmtoff, now);
    				// Cell k gets columns 5k to 5k+4; the colors go in 5k+2 and the titles in
    				// 5k+1.
    				switch(dayCount) {
			        case 1: 		            		
	            		os[5] = d;
	            		os[7] = event.getColorArray();
			            os[6] = event.getTitleArray();
			            os[8] = now;
			            os[9] = currentMonthTextColor;
	            		break;
			        case 2: 		            		
	            		os[10] = d;
	            		os[12] = event.getColorArray();
			            os[11] = event.getTitleArray();
			            os[13] = now;
			            os[14] = currentMonthTextColor;
	            		break;		            		
		            case 3: 		            		
	            		os[15] = d;
	            		os[17] = event.getColorArray();
			            os[16] = event.getTitleArray();
			            os[18] = now;
			            os[19] = currentMonthTextColor;
	            		break;
		            case 4: 		            		
	            		os[20] = d;
	            		os[22] = event.getColorArray();
			            os[21] = event.getTitleArray();
			            os[23] = now;
			            os[24] = currentMonthTextColor;
	            		break;
		            case 5: 		            		
	            		os[25] = d;
	            		os[27] = event.getColorArray();
			            os[26] = event.getTitleArray();
			            os[28] = now;
			            os[29] = currentMonthTextColor;
	            		break;
		            case 6: 		            		
	            		os[30] = d;
	            		os[32] = event.getColorArray();
			            os[31] = event.getTitleArray();
			            os[33] = now;
			            os[34] = currentMonthTextColor;
	            		break;
		            case 7: 		            		
	            		os[35] = d;
	            		os[37] = event.getColorArray();
			            os[36] = event.getTitleArray();
			            os[38] = now;
			            os[39] = currentMonthTextColor;
	            		break;
			        }
			        // When the month ends before cell 7, the rest of the row gets next-month days.
			        // Example: the last day in cell 4 makes dayCount 5, so nowDay is -4 and cells
			        // 5, 6 and 7 get 1, 2 and 3.
			        if(d == TimeUtils.getDayOfMonth(y, m) && dayCount < 7) {	   
			        	dayCount = dayCount + 1;
			        	addOtherMonthDay(os, 1-dayCount, dayCount, 7);
	            		retC.addRow(os);
	            		os = new Object[projection.length];
	            		os[1] = 8;
	            		os[3] = "8";
	            		os[4] = "0";
			            dayCount = 1;
			        } else if (dayCount == 7) {
	            		retC.addRow(os);
	            		os = new Object[projection.length];
	            		os[1] = 8;
	            		os[3] = "8";
	            		os[4] = "0";
			            dayCount = 1;
			        } else {
			        	dayCount = dayCount + 1;
			        }
    			}
    		}
		}
		// Empties the temporary map and event list once the cursor is built.
		maps.clear();
		list.clear();
		return retC;
    }    
    
    /**
     * Columns are matched by name, so projection order is free and unknown names stay null. Any
     * exception is swallowed and the rows built so far are returned.
     */
    public static MatrixCursor getAgenda(Context context, String[] projection, long start, int days, boolean isUseTodayTomorrow, boolean includeEmptyDay) {        
    	String location = "";
        MatrixCursor ret = new MatrixCursor(projection);
        ClientEvent event;
        try {
        	SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        	boolean is24HourFormat = Preferences.getTimeFormatVal(context);
		    boolean isShowAllCalendar = Preferences.getShowAllCalendar(context);
		    Time local = new Time();
		    local.set(TimeUtils.getCurrentTimeMillis());
		    // toDay is today's Julian day at the device's current UTC offset.
		    int toDay = Time.getJulianDay(TimeUtils.getCurrentTimeMillis(), local.gmtoff);
		    int toMorrow = toDay + 1;
		    // Resets local to the start instant so its gmtoff fits that date for startDay and for
		    // the setJulianDay calls below.
		    local.set(start);
			int startDay = Time.getJulianDay(start, local.gmtoff);
		    List<ClientEvent> list = CalendarAPI.calendarQuery(preferences, context.getContentResolver(), start, days, isShowAllCalendar, null);
		    List<ClientEvent> dayEvents = new ArrayList<ClientEvent>();	    
		    for (ClientEvent event1 : list) {
		    	for(long iDay = event1.getStartDay(); iDay <= event1.getEndDay(); iDay++) {
		    		// Days before the window are dropped, while days after it that an event still
		    		// spans are kept.
		    		if(iDay >= startDay) {
			    		event = event1.clone();
			    		event.setNow(iDay);
		    			dayEvents.add(event);
		    		}
		    	}
		    }
		    // Adds a blank event for each day in [startDay, startDay + days) that no queried event
		    // spans, so the list shows that day too. Example: 7 days from Julian day J checks J to
		    // J+6.
		    if(includeEmptyDay) {
				for (int day = startDay; day < startDay + days; day++) {
					boolean eventExists = false;
					for (ClientEvent event1 : list) {
						if(day >= event1.getStartDay() && day <= event1.getEndDay()) {
							eventExists = true;
							break;
						}
					}
							
					if(!eventExists) {
						long millis = local.setJulianDay(day);
						// A placeholder with empty strings whose start and end are that day's
						// start millis, and whose start and end days are that day.
						event = new ClientEvent("", "", millis, millis, 0, -1, 0, "", day, day, "", "");
				    	dayEvents.add(event);
					}
				}
		    }
		    Collections.sort(dayEvents);
		    // Julian days are positive, so the first event never matches 0 and always starts a new
		    // day group.
		    long currentDay = 0;
		    String header_str = "";
		    for (ClientEvent event1 : dayEvents) {
		        Object[] os = new Object[projection.length];
		        boolean isheader;
		        // isheader is true for the second and later rows of a day; only the first row of a
		        // day carries the header text, and its isheader column is 0.
		        if(event1.getNowDay() == currentDay)
		        	isheader = true;
		        else {
		        	isheader = false;
		    		currentDay = event1.getNowDay();
		    		// All-day events are formatted in UTC; timed events use the default zone and
		    		// an abbreviated month.
		    		if(event1.getAllDay() != 0) {
	    			    header_str = TimeUtils.formatDateRange(context, event1.getNowUtc(), event1.getNowUtc(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY, Time.TIMEZONE_UTC);
		    		} else {
			    		header_str = TimeUtils.formatDateRange(context, event1.getNowUtc(), event1.getNowUtc(), DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY);
		    		}
		    		header_str = TimeUtils.formatDate(header_str);
		    		if(isUseTodayTomorrow) {
			    		// The pair of comparisons is an equality test, so today is checked before
			    		// tomorrow.
			    		if((event1.getNowDay() <= toDay && event1.getNowDay() >= toDay)) {
			    			header_str = context.getString(R.string.today);
			    		}else if((event1.getNowDay() <= toMorrow && event1.getNowDay() >= toMorrow)) {
			            	header_str = context.getString(R.string.tomorrow);
			    		}	        			
		    		}
		        }
		        for (int i = 0, count = projection.length; i < count; ++i) {
		            String column = projection[i];
		            if ("_id".equals(column)) {
		            	// Joins event id, begin and end millis into the row id.
		            	os[i] = event1.getEventId() + "-" + event1.getBeginUtc() + "-"+ event1.getEndUtc();
                    } else if ("title".equals(column)) {
                        os[i] = event1.getTitle();
                    } else if ("color".equals(column)) {
                        os[i] = event1.getColor();
                    } else if ("isAgenda".equals(column)) {
                        os[i] = 0;
                    } else if ("isrepeat".equals(column)) {
                        // "8" when the event has no repetition, "0" otherwise.
                        os[i] = (event1.getRepetition() == null)?"8": "0";
                    } else if ("isheader".equals(column)) {
                        os[i] = isheader? 8: 0;
                    } else if ("time".equals(column)) {
                        os[i] = event1.getBeginUtc();
                    } else if ("header".equals(column)) {
                    	if(isheader == false)
                    		os[i] = header_str;
                    } else if ("isallday".equals(column)) {
                        // 0 marks an all-day event and 8 a timed one, the reverse of a boolean.
                        if(event1.getAllDay() != 0)
                        	os[i] = 0;
                        else
                        	os[i] = 8;
                    } else if ("startday".equals(column)) {
                        // Single-day all-day events show the all-day string, multi-day ones show a
                        // UTC date range, and timed events show a time range, in 24-hour form when
                        // that preference is set.
                        if(event1.getAllDay() != 0) {
	            			int eventStartDay = event1.getStartDay();
				            int endDay = event1.getEndDay();
				            if(eventStartDay == endDay) {
				            	os[i] = context.getString(R.string.all_day);
				            }else {
								// all-day events end at midnight of the following day (UTC), which formatDateRange leaves out
					            int timestpan = DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_UTC;
								if(is24HourFormat)
									timestpan = timestpan | DateUtils.FORMAT_24HOUR;
					            os[i] = DateUtils.formatDateRange(context, event1.getBeginUtc(), event1.getEndUtc(), timestpan);
				            }
                        }else {
							int timestpan = DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_TIME;
							if(is24HourFormat)
								timestpan = timestpan | DateUtils.FORMAT_24HOUR;
				            os[i] = DateUtils.formatDateRange(context, event1.getBeginUtc(), event1.getEndUtc(), timestpan);
                        }
                        // Appends the location in parentheses; a null location gives "", and an
                        // empty location gives "()", which replace removes, leaving only a
                        // trailing space.
                        if(Preferences.getShowLocation(context)) {
	                        if (event1.getLocation() == null)
	                        	location = "";
	                        else 
	                        	location = "("+event1.getLocation()+")";
                        	os[i] = os[i] + " " +location.replace("()", "");
                        }
                    }
		        }
		        ret.addRow(os);
			}
		    dayEvents.clear();
        } catch (Exception ignored) {
        }
        // The catch above swallows any failure, so the cursor may be empty or partly filled.
        return ret;
    }
    /**
     * Emits one row per distinct day that has events from the start day on: column 0 is that day's
     * start millis and column 1 the header. Empty days never appear here.
     */
    private MatrixCursor getDay(Context context, String[] projection, long start, int days, boolean isUseTodayTomorrow) {
        MatrixCursor ret = new MatrixCursor(projection);
	    boolean isShowAllCalendar = Preferences.getShowAllCalendar(context);
        // These stay 0 when the today/tomorrow option is off, so no day matches them.
        int toMorrow = 0;
		int toDay = 0;
	    int startDay;
	    try {
		    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		    if(isUseTodayTomorrow) {
				Time local = new Time();
			    local.set(TimeUtils.getCurrentTimeMillis());
			    toDay = Time.getJulianDay(TimeUtils.getCurrentTimeMillis(), local.gmtoff);
			    toMorrow = toDay + 1;
		    }
		    Time local = new Time();
		    local.set(start);
			startDay = Time.getJulianDay(start, local.gmtoff);
		    List<ClientEvent> list = CalendarAPI.calendarQuery(preferences, context.getContentResolver(), start, days, isShowAllCalendar, null);
		    List<ClientEvent> dayEvents = new ArrayList<ClientEvent>();
		    ClientEvent event;
		    for (ClientEvent event1 : list) {
		    	for(long iDay = event1.getStartDay(); iDay <= event1.getEndDay(); iDay++) {
		    		if(iDay >= startDay) {
			    		event = event1.clone();
			    		event.setNow(iDay);
		    			dayEvents.add(event);
		    		}
		    	}
		    }
		    Collections.sort(dayEvents);
		    long currentDay = 0;
		    String header = "";
		    for (ClientEvent event1 : dayEvents) {
		    	// Rows are sorted by day, so a change in getNowDay marks the first event of a new
		    	// day; later events for that day add no row.
		    	if(event1.getNowDay() != currentDay) {
			        Object[] os = new Object[projection.length];
		    		currentDay = event1.getNowDay();
		    		if(event1.getAllDay() != 0) {
		    			header = TimeUtils.formatDateRange(context, event1.getNowUtc(), event1.getNowUtc(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY, Time.TIMEZONE_UTC).toString();
		    		} else {
			    		// Timed days use DateUtils directly, with neither an abbreviated month nor
			    		// the TimeUtils.formatDate pass the agenda applies.
			    		header = DateUtils.formatDateRange(context, event1.getNowUtc(), event1.getNowUtc(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY);
		    		}
		    		if(isUseTodayTomorrow) {
			    		if((event1.getNowDay() <= toDay && event1.getNowDay() >= toDay)) {
			    			header = context.getString(R.string.today);
			    		}else if((event1.getNowDay() <= toMorrow && event1.getNowDay() >= toMorrow)) {
			            	header = context.getString(R.string.tomorrow);
			    		}	        			
		    		}
			        // setJulianDay returns the start of that Julian day in local's zone.
			        os[0] = local.setJulianDay((int) currentDay);
	                os[1] = header;
	                ret.addRow(os);
		    	}
			}
		    dayEvents.clear();
	    } catch (Exception ignored) {
	    }
        return ret;
    }
    
    /**
     * Writes the day number nowDay + d and a fixed color parsed on each call into the day and
     * text-color columns of each cell d from fromDay to toDay. The titles, colors and millis
     * columns of those cells stay null.
     */
    private void addOtherMonthDay(Object[] os, int nowDay, int fromDay, int toDay) {
    	int color = Color.parseColor("#DD797979");
    	for (int d = fromDay; d <= toDay; d++) {
    		switch(d) {
	        case 1: 		            		
        		os[5] = nowDay + d;
        		os[9] = color;
        		break;
	        case 2: 		            		
        		os[10] = nowDay + d;
        		os[14] = color;
        		break;		            		
	        case 3: 		            		
        		os[15] = nowDay + d;
        		os[19] = color;
        		break;
	        case 4: 		            		
        		os[20] = nowDay + d;
        		os[24] = color;
        		break;
	        case 5: 		            		
        		os[25] = nowDay + d;
        		os[29] = color;
        		break;
	        case 6: 		            		
        		os[30] = nowDay + d;
        		os[34] = color;
        		break;
	        case 7: 		            		
        		os[35] = nowDay + d;
        		os[39] = color;
        		break;
	        }
    	}
    }
    
    /**
     * Turns a day's millis into its Julian day key; a day with no events gets a blank ClientEvent,
     * so callers can read its arrays without a null check.
     */
    private ClientEvent getEvent(HashMap<String, ClientEvent> maps, long gmtoff, long now) {
	    int startDay = Time.getJulianDay(now, gmtoff);
		ClientEvent event = maps.get(String.valueOf(startDay));
    	if(event == null) {
    		event = new ClientEvent("", "", 0L, 0L, 0, 0L, 0, "", 0, 0, "", "");
    	}
    	return event;
    }

    /**
     * The Handler binds to the looper of the thread that constructs the provider, and onChange is
     * delivered there. onChange uses the static mContext, which onCreate sets before it registers
     * this observer.
     */
    private ContentObserver mObserver = new ContentObserver(new Handler()) {
        public boolean deliverSelfNotifications() {
            return true;
        }

        // Any change under the calendar events URI sets the EVENT_TIME preference to null and asks
        // the agenda, agenda stack, calendar and month widgets to refresh.
        public void onChange(boolean flag) {
        	Preferences.setPref(mContext, "EVENT_TIME", null);
        	BroadcastReceiver.sendRefreshWidgetBroadcast(mContext, WidgetType.AGENDA);
        	BroadcastReceiver.sendRefreshWidgetBroadcast(mContext, WidgetType.AGENDA_STACK);
        	BroadcastReceiver.sendRefreshWidgetBroadcast(mContext, WidgetType.CALENDAR);
        	BroadcastReceiver.sendRefreshWidgetBroadcast(mContext, WidgetType.CALENDAR_MONTH);
        }
    };
}
