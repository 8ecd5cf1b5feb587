/*
 * Supplies the rows of the month-calendar widget's list. onDataSetChanged queries agenda rows from
 * a stored event time, and getViewAt turns each cursor row into an agenda item styled from
 * preferences. The cursor is the only shared state: it is closed and replaced on each data change
 * and closed in onDestroy, and getCount reports zero until the first query has run. Each item
 * carries its event id in a fill-in intent, so a tap tells the collection's click template which
 * row was chosen.
 */
package com.evvilin.colorize.hd.CalendarMonth;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.evvilin.colorize.hd.Preferences;
import com.evvilin.colorize.hd.R;
import com.evvilin.colorize.hd.RemoteViewsFactory;
import com.evvilin.colorize.hd.WidgetType;
import com.evvilin.core.DataContract;
import com.evvilin.core.Date.TimeUtils;

class MonthStackRemoteViewsFactory  implements  RemoteViewsService.RemoteViewsFactory {
    private static final WidgetType mWidgetType = WidgetType.CALENDAR_MONTH;
    private Context mContext;
    /**
     * Rows are read by column position: 0 is the event id, 2 the color, 3 the event text, 4 the
     * date text, 5 the header visibility and 6 the header text.
     */
    private Cursor mCursor;
    public MonthStackRemoteViewsFactory(Context context, Intent intent) {
        mContext = context;
        intent.getIntExtra("appWidgetId", 0);
    }
    @Override
    public void onCreate() {
    }
    @Override
    public void onDestroy() {
        if (mCursor != null) {
            mCursor.close();
        }
    }  

    @Override
    public int getCount() {
        return mCursor == null ? 0 : mCursor.getCount();
    }

    @Override  
    public RemoteViews getViewAt(int position) {
    	// Stays empty when the cursor cannot move to the position, so the click intent then
    	// carries an empty id and the item keeps its layout's defaults.
    	String event_id = "";
    	RemoteViews rv = new RemoteViews(mContext.getPackageName(), R.layout.widget_agenda_item);
    	if (mCursor.moveToPosition(position)){
    		event_id = mCursor.getString(0);
    		rv.setTextViewText(R.id.agenda_event, mCursor.getString(3));
    		rv.setTextViewText(R.id.agenda_date, mCursor.getString(4));
    		rv.setTextViewText(R.id.agenda_date_top, mCursor.getString(4));
    		rv.setInt(R.id.agenda_color, "setBackgroundColor", mCursor.getInt(2));
    		rv.setTextViewText(R.id.agenda_day_header,  mCursor.getString(6));
    		// Column 5 goes straight to setViewVisibility, so it must hold a View visibility
    		// constant such as View.VISIBLE or View.GONE.
    		rv.setViewVisibility(R.id.agenda_day_header, mCursor.getInt(5));
    		
    		rv.setInt(R.id.agenda_day_header, "setBackgroundColor", Preferences.getCustomContentHeaderBGColor(mContext, mWidgetType));
    		int size = Preferences.getFontSizeVal(mContext, mWidgetType);

    		// Compact mode hides the side date and keeps the top date; otherwise the top date is
    		// hidden, so only one of the two date views shows.
    		if(Preferences.getBoolean(mContext, "PREF_COMPACT_MODE", false)){
    			rv.setViewVisibility(R.id.agenda_date, View.GONE);
    		}else{
    			rv.setViewVisibility(R.id.agenda_date_top, View.GONE);
    		}
    		
    		// Text sizes are offsets from the stored font-size value; for example, a stored 2
    		// gives a day header of 14, event text of 12 and dates of 11.
    		rv.setFloat(R.id.agenda_day_header, "setTextSize", (size + 12));
    		rv.setFloat(R.id.agenda_event, "setTextSize", (size + 10));
    		rv.setFloat(R.id.agenda_date, "setTextSize", (size + 9));
    		rv.setFloat(R.id.agenda_date_top, "setTextSize", (size + 9));
    		rv.setInt(R.id.agenda_day_header, "setTextColor", Preferences.getCustomFontColor(mContext, "PREF_DAY_FONT_COLOR_%d",mWidgetType, mContext.getResources().getColor(R.color.widget_day_header)));    		
    		rv.setInt( R.id.agenda_event, "setTextColor", Preferences.getCustomContentFontColor(mContext, mWidgetType));
    		rv.setInt(R.id.agenda_date, "setTextColor",  Preferences.getCustomDateFontColor(mContext, mWidgetType));
    		rv.setInt(R.id.agenda_date_top, "setTextColor",  Preferences.getCustomDateFontColor(mContext, mWidgetType));
    		
    	}
    	// Runs whether or not the row loaded, so even an item with no data gets the highlight
    	// styling.
    	Preferences.applyHighlight(mContext, rv, R.id.item_layout, mWidgetType);

	      Intent fillInIntent = new Intent();
	      Bundle extras = new Bundle();
	      // The event id travels under the EDID extra and is merged into the collection's click
	      // template when the item is tapped.
	      extras.putString("EDID", event_id);
	      fillInIntent.putExtras(extras);
	      rv.setOnClickFillInIntent(R.id.item_layout, fillInIntent);
	      return rv;
    }   
    
    @Override
    public RemoteViews getLoadingView() {
        return RemoteViewsFactory.getDefaultLoadingView(mContext); 
    }
    @Override
    public int getViewTypeCount() {
        return 2;
    }
    @Override
    public long getItemId(int position) {
        // Ids are row positions, so an id names a slot in the current cursor rather than a
        // particular event.
        return position;
    }
    @Override
    public boolean hasStableIds() {
        return true;
    }
    @Override
    public void onDataSetChanged() {
        // The old cursor is closed before it is replaced, so only one query result stays open.
        if (mCursor != null) {
            mCursor.close();
        }

        // Falls back to the current time when no EVENT_TIME has been stored.
        long eventTime = Preferences.getLong(mContext, "EVENT_TIME", TimeUtils.getCurrentTimeMillis());
        mCursor = mContext.getContentResolver().query(
        		DataContract.Calendar.buildAgendaUri(eventTime, 2, false),
                DataContract.AgendarQuery.PROJECTION,
                null,
                null,
                null);


    }

}
