package com.evvilin.core.Calendar;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.text.format.Time;

import com.evvilin.core.util.APIUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CalendarAPI {
    // THIS METHOD IS USED FOR GETTING THE DATA FROM THE CALENDAR CONTENT
    // PROVIDER AND RETURN THE LIST OF EVENTS TO THE CALLING THREAD //
    public static List<ClientEvent> calendarQuery(SharedPreferences preferences, ContentResolver contentResolver, long today, int days, boolean searchAllCalendar, String searchString) {
        Time day = new Time();
        day.set(today); // SETS TODAYS DATE AND TIME INTO A DAY OBJECT //
        int startDay = Time.getJulianDay(today, day.gmtoff); // CONVERTS A DATE AND TIME TO JULIAN DAY BASED ON THE OFFSET PASSED IN //
        int endDay = startDay + days - 1;
        // monthDay may pass the month length. normalize() rolls it into the next month or year.
        day.monthDay += days;
        long future = day.normalize(true); // normalize() ENSURES THAT ALL
        // THE FIELDS ARE NORMALIZED //
        return calendarQuery(preferences, contentResolver, today, future, startDay, endDay, searchAllCalendar, searchString);
    }

    public static List<ClientEvent> calendarQuery(SharedPreferences preferences, ContentResolver contentResolver, long today, long future, int startDay, int endDay, boolean searchAllCalendar, String searchString) {
        String url = "content://com.android.calendar";
        // WE MANUALLY TAKE CARE OF THE VISIBILITY OF EVENTS IN BASED ON THE
        // CALENDAR PREFERENCE //
        // THE FOLLOWING ARE THE INDICES OF THE QUERY SELECTION DATA BASED ON
        // THE DATA VALUES IN THAT ROW //
        String[] calendarProjection = new String[] { "_id", "selected" };
        // Before ICS, indices 5 and 11 both read "color". From ICS on, they are the calendar
        // colour and the event's own colour.
        String[] calendarDataProjection = new String[] { "title", "begin", "end", "allDay", "event_id", "color", "_id", "startDay", "endDay", "eventLocation", "rrule", "color" };
        String displayName = "displayName";
        if(APIUtils.hasICS()){
            calendarProjection = new String[] { "_id", "visible" };
            calendarDataProjection = new String[] { "title", "begin", "end", "allDay", "event_id", "calendar_color", "_id", "startDay", "endDay", "eventLocation", "rrule", "eventColor" };
            displayName = "calendar_displayName";
        }
        List<ClientEvent> calendarList = new ArrayList<ClientEvent>();
        Cursor cursor = null;
        // Without searchAllCalendar, only calendars enabled in the preferences are queried
        StringBuilder selection = new StringBuilder();
        if(!searchAllCalendar){
            cursor = contentResolver.query(Uri.parse(url + "/calendars"), calendarProjection, null, null, displayName);

            if (cursor != null) {
                String separator = "(";
                while (cursor.moveToNext()) {
                    String calendarID = cursor.getString(0);
                    // The widget ID is always 99 here, so keys look like "include_calendar_3_99".
                    String calendarPrefrence = getCalendarKey(99, calendarID);
                    // With no stored preference, the calendar's own visible/selected flag decides,
                    // and any value other than "0" includes it.
                    boolean includeCurrendarID = preferences.getBoolean(calendarPrefrence, (!cursor.getString(1).equals("0")));
                    if (includeCurrendarID) {
                        selection.append(separator);
                        selection.append("calendar_id=").append(calendarID);
                        separator = " OR ";
                    }
                }
                cursor.close();
                // separator only changes after at least one calendar has been appended, so the
                // closing bracket is added only then.
                if(separator != "("){
                    selection.append(")");
                }else{
                    selection.append("0"); // no calendar enabled: match none
                }
            }
        }

        // QUERY THE CALENDAR CONTENT PROVIDER AND FETCH THE REQUIRED DATA //
        Uri.Builder builder = Uri.parse(url + "/instances/when").buildUpon();
        // The instances URI takes begin and end in milliseconds, in that order.
        ContentUris.appendId(builder, today);
        ContentUris.appendId(builder, future);
        Uri uri = builder.build();
        cursor = contentResolver.query(uri, calendarDataProjection, selection.toString(), null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // SETS ALL THE CALENDAR PARAMETERS LIKE TITLE,BEGINTIME,ENDTIME AND PUTS IT INTO A DATA STRUCTURE AND ADD IT TO THE LIST DATA STRUCTURE //
                int color = cursor.getInt(5);
                // A non-zero event colour overrides the calendar colour.
                if(cursor.getInt(11) != 0){
                    color = cursor.getInt(11);
                }
                if(APIUtils.hasJellyBean())
                    color = Color.argb(255, Color.red(color), Color.green(color),  Color.blue(color));
                ClientEvent e = new ClientEvent(url, cursor.getString(0), cursor.getLong(1), cursor.getLong(2), cursor.getInt(3), cursor.getLong(4), color, cursor.getString(6), cursor.getInt(7), cursor.getInt(8), cursor.getString(9), cursor.getString(10));
                // Keeps only instances whose Julian-day span overlaps startDay..endDay.
                if (e.getStartDay() <= endDay && e.getEndDay() >= startDay) {
                    calendarList.add(e);
                }
            }
            cursor.close();
        }
        // SORT CALENDAR EVENTS BASED ON TIME              
        Collections.sort(calendarList);
        return calendarList;
    }


    /**
     * Builds "include_calendar_<id>_<widgetID>"; for example (99, "3") gives
     * "include_calendar_3_99".
     */
    public static String getCalendarKey(int widgetID, String idString) {
        final String calendarPrefix="include_calendar_";
        final StringBuilder stringBuilder = new StringBuilder(calendarPrefix);
        stringBuilder.append(idString);
        stringBuilder.append("_");
        stringBuilder.append(widgetID);

        String calendarKey = stringBuilder.toString();
        return calendarKey;

    }
}
