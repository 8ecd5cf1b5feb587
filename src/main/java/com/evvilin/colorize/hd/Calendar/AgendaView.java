/*
 * Lists the calendar events of one day, taken from the "EDID" extra, and opens the picked event,
 * or a new-event editor, in the system calendar. onCreate queries events through CalendarAPI and
 * wraps each in an ActionItem. Its label is a time range, the title and an optional location. Its
 * action string packs the event id, begin and end, joined by hyphens. The adapter stores that
 * string as each row's view tag, and onListItemClick splits it back apart to build the intent. The
 * activity finishes on pause, after any item click, and on touches that nothing else consumes.
 */
package com.evvilin.colorize.hd.Calendar;

import android.app.ListActivity;
import android.appwidget.AppWidgetManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evvilin.colorize.hd.Preferences;
import com.evvilin.colorize.hd.R;
import com.evvilin.core.ActionItem;
import com.evvilin.core.Calendar.CalendarAPI;
import com.evvilin.core.Calendar.ClientEvent;
import com.evvilin.core.Date.TimeUtils;

import java.util.List;

public class AgendaView extends ListActivity {
	protected int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	private ActionSelectorAdapter mAdapter;	
	private Context mContext;
			
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mContext = getApplicationContext();
        long time = TimeUtils.getCurrentTimeMillis();
        
        Intent launchIntent = getIntent();
        Bundle extras = launchIntent.getExtras();
    	// Without extras, time keeps the current time. getLong returns 0 for a missing key, so
    	// extras without a nonzero "EDID" close the activity at once.
    	if (extras != null) {
    		mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
    		if(extras.getLong("EDID")==0){
    			finish();
    			return;
    		}
	        else{
	        	time = extras.getLong("EDID");
	        }
    	}
    	
    	// The title is the day shown: time is its local midnight
       	setContentView(R.layout.dialog_menu_list);
       	((TextView)findViewById(R.id.dialog_title)).setText(TimeUtils.formatDateRange(mContext, time, time, DateUtils.FORMAT_NO_YEAR).toString());

    	mAdapter = new ActionSelectorAdapter(this);
        setListAdapter(mAdapter);
  		// Turning off notify-on-change stops each add from refreshing the list, so the list
  		// refreshes only once, at the end of onCreate.
  		mAdapter.setNotifyOnChange(false);
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		boolean isShowAllCalendar  	= Preferences.getShowAllCalendar(mContext);
		List<ClientEvent> events = CalendarAPI.calendarQuery(preferences, mContext.getContentResolver(), time, 1,isShowAllCalendar, null);		
		boolean is24HourFormat = Preferences.getTimeFormatVal(mContext);
		for (ClientEvent event : events){
			 String eventStr="";
			 // An all-day value of 0 marks a timed event, shown as a local time range before the
			 // title.
			 if(event.getAllDay()==0){
            	 
            	 int flagsAllDay = DateUtils.FORMAT_SHOW_TIME|DateUtils.FORMAT_ABBREV_ALL;
            	 if(is24HourFormat)
            		 flagsAllDay = flagsAllDay | DateUtils.FORMAT_24HOUR;
            	 eventStr = DateUtils.formatDateRange(mContext, event.getBeginUtc(), event.getEndUtc(), flagsAllDay) + " "+event.getTitle();
             }
            else {
            	 // A single-day all-day event gets the all-day label instead of a time range. A
            	 // multi-day one shows dates only, formatted in UTC rather than the local zone.
            	 if(event.getStartDay().equals(event.getEndDay())){
            		 eventStr =  getString(R.string.all_day)+" "+event.getTitle();
            	 }else{
            		 int flagsAllDay = DateUtils.FORMAT_ABBREV_ALL|DateUtils.FORMAT_SHOW_DATE|DateUtils.FORMAT_UTC;
                	 if(is24HourFormat)
                		 flagsAllDay = flagsAllDay | DateUtils.FORMAT_24HOUR;
                	 
                	 // the end is the midnight after the last day, which formatDateRange leaves out
                	 eventStr = DateUtils.formatDateRange(mContext, event.getBeginUtc(), event.getEndUtc(), flagsAllDay) + " "+event.getTitle();
            	 }
             }
		
			 if(Preferences.getShowLocation(mContext)){
	    		// A null location adds nothing. An empty location gives "()", which the replace
	    		// removes, so only the leading space stays. "Room 4" becomes " (Room 4)".
	    		String location = (event.getLocation()==null?"":"(" + event.getLocation()+")");
	    		eventStr += " " + location.replace("()", "");
	    	 }
			// The action string is id-begin-end, for example "42-1700000000000-1700003600000", and
			// onListItemClick splits it on "-". The icon of -1 makes getView draw the event color
			// instead.
			mAdapter.add(new ActionItem(eventStr,event.getEventId()+"-"+event.getBeginUtc()+"-"+event.getEndUtc() , event.getColor(),-1));	    					
        }
      	events.clear();
          
      	// Both ends are offset from time by TimeUtils.getHours() plus one and plus two hours, so
      	// the proposed new event always lasts one hour.
      	long startHR = TimeUtils.addHour(time, TimeUtils.getHours()+1);
      	long endHR = TimeUtils.addHour(time, TimeUtils.getHours()+2);
      	mAdapter.add(new ActionItem(getString(R.string.new_event),"NEW-"+startHR+"-"+endHR,-1, R.drawable.ic_action_new_light));
        mAdapter.notifyDataSetChanged();        
	}
	
	@Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
		// getView sets this tag from ActionItem.Action, so it is the string built in onCreate.
		String data = (String)v.getTag();
		if(!data.equals("1")){
			// Index 1 of the split is the begin time and index 2 is the end time, for both kinds
			// of row.
			if(data.startsWith("NEW")){
				Intent intent = new Intent( Intent.ACTION_EDIT );
				intent.setType( "vnd.android.cursor.item/event" );
				intent.putExtra( "beginTime", Long.valueOf(data.split("-")[1]));
				intent.putExtra( "endTime", Long.valueOf(data.split("-")[2]));	    		    		    			
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity( intent );					
			}else{
				// Index 0 is the event id, appended to the calendar events URI.
				// PREF_SHOW_EDIT_VIEW chooses between opening the editor and the viewer.
				Uri CONTENT_URI = Uri.parse("content://com.android.calendar/events");				
				Uri uri = ContentUris.withAppendedId(CONTENT_URI, Long.valueOf(data.split("-")[0]));
				Intent i = new Intent(Preferences.getBoolean(mContext, "PREF_SHOW_EDIT_VIEW")?Intent.ACTION_EDIT:Intent.ACTION_VIEW, uri );
				i.putExtra( "beginTime", Long.valueOf(data.split("-")[1]));
				i.putExtra( "endTime", Long.valueOf(data.split("-")[2]));
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);    				
			}
		}
		// The list closes after every click, including a row tagged "1", which starts nothing.
		finish();
		super.onListItemClick(l, v, position, id);
	}	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Finishing on pause keeps this list from staying behind once the user leaves it.
		finish();
	}
		
	/**
	 * Touches that the activity does not handle itself, such as taps outside the list, close it.
	 * They are then reported as consumed.
	 */
	public boolean onTouchEvent(MotionEvent event) {
	    boolean ret = super.onTouchEvent(event);
	    if(!ret){
	    	finish();
	    	ret = true;
	    }
	    return ret;
	}
	
	/**
	 * Each row is a single TextView whose left drawable is either the item's icon or a dot in the
	 * event color.
	 */
	private class ActionSelectorAdapter extends ArrayAdapter<ActionItem> {
        private final LayoutInflater mInflater;

        public ActionSelectorAdapter(Context context) {
            super(context, 0);
            mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused. Tag, text and drawable are all reset below, so no stale
            // row data remains.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.menu_item, parent, false);
            }

            ActionItem action = getItem(position);
            TextView label = (TextView) convertView;
            convertView.setTag(action.Action);
            label.setText(action.Name);
            Drawable d = null;
            // The icon wins over the color. With both at -1, the row has no drawable.
            if(action.icon!=-1){
            	Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(), action.icon);
            	d = new BitmapDrawable(mContext.getResources(), bmp);
            }else if(action.color!=-1){
            	d = new BitmapDrawable(mContext.getResources(), getCalendarColorBitmap(action.color));
            }
            
            label.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
            label.setCompoundDrawablePadding(8);
            return convertView;
        }
        
        /**
         * Draws a 30 by 30 bitmap with an anti-aliased filled circle of radius 15 at its center,
         * so the circle touches all four edges. The corners stay transparent because a new
         * ARGB_8888 bitmap starts cleared.
         */
        private Bitmap getCalendarColorBitmap(int color){
        	Bitmap output = Bitmap.createBitmap(30, 30,  Bitmap.Config.ARGB_8888);
    		Canvas canvas = new Canvas(output);

    		Paint paintColor = new Paint();
    		paintColor.setColor(color);
    		paintColor.setAntiAlias(true);

    		canvas.drawCircle(15, 15, 15, paintColor);
    		return output;
        }
    }	

}
