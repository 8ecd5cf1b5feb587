/*
 * Lets a widget choose which Twitter feed it shows, or open its settings. The widget id and widget
 * type ordinal arrive as extras and default to INVALID_APPWIDGET_ID and TWITTER. Picking a feed
 * stores its key as the data type and starts a sync, and every choice closes the menu.
 */
package com.evvilin.colorize.hd.Twitter;

import android.app.ListActivity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.evvilin.colorize.hd.R;
import com.evvilin.colorize.hd.WidgetType;
import com.evvilin.colorize.hd.sync.BroadcastReceiver;
import com.evvilin.core.ActionItem;
import com.evvilin.core.ActionSelectorAdapter;
import com.evvilin.core.Preferences;

public class TwitterMenu extends ListActivity {

	private Context mContext;
	private ActionSelectorAdapter mAdapter;
	private WidgetType mWidgetType= WidgetType.TWITTER;
	protected int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	mContext = getApplicationContext();
    	
    	final Intent intent = getIntent();

		final Bundle extras = intent.getExtras();
		
		if (extras != null) {
			mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
			// The extra must be a valid ordinal, because it indexes WidgetType.values() directly.
			mWidgetType = WidgetType.values()[extras.getInt("EXTRA_WIDGET_TYPE", mWidgetType.ordinal())];
		}
    	
    	
	    setContentView(R.layout.menu_list);
	    setTitle("Twitter");
	    
	    mAdapter = new ActionSelectorAdapter(this);
	    setListAdapter(mAdapter);
	    
	    mAdapter.setNotifyOnChange(false);
	    // The keys "S", "DM" and "M" are the data types syncNewData branches on, and "1" marks the
	    // settings entry.
	    mAdapter.add(new ActionItem("TimeLine","S", R.drawable.ic_menu_new_feed));
	    mAdapter.add(new ActionItem("Direct Messages","DM", R.drawable.ic_menu_message));
	    mAdapter.add(new ActionItem("Mentions","M", R.drawable.ic_menu_mentions));
	    mAdapter.add(new ActionItem(getString(R.string.settings),"1", R.drawable.ic_action_settings_light));
	    mAdapter.notifyDataSetChanged();
    }
    
    @Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
    	String data = (String) v.getTag();

		if(data.equals("1"))
		{
			Intent intent = new Intent(mContext, ConfigurationActivity.class);
			// Needed because the activity is started from the application context.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("EXTRA_WIDGET_TYPE",mWidgetType.ordinal());
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
			startActivity(intent);
		}
		else
		{
			// The choice is stored before the sync starts; this syncNewData form passes no state,
			// so it needs a valid session.
			Preferences.setDataType(mContext, mWidgetType, data);
			
			BroadcastReceiver.sendRefreshWidgetBroadcast(mContext, WidgetType.TWITTER);
			TwitterDataProvider.syncNewData(mContext);
		}
		
		finish();
		
		super.onListItemClick(l, v, position, id);
	}
    
    @Override 
    public boolean onTouchEvent(MotionEvent event) 
    { 
    	// A touch that neither a view nor the default handling consumes closes the menu.
    	boolean ret = super.onTouchEvent(event);
    	
    	if(!ret)
    	{
    		finish();
    		ret = true;
    	}
    	
    	
        return ret;
    } 
}
