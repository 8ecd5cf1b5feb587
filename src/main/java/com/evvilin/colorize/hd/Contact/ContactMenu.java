/*
 * Group picker opened from the contact widget. It lists all contacts, starred contacts, each
 * contacts-provider group and a settings entry, and acts on the tapped view's tag. A group value
 * is stored as PREF_GROUP_ID and a refresh is broadcast to the contact widget. The settings value
 * -99 opens ConfigurationActivity for the same widget id. The activity finishes after any tap.
 */
package com.evvilin.colorize.hd.Contact;

import android.app.ListActivity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;

import com.evvilin.colorize.hd.Preferences;
import com.evvilin.colorize.hd.R;
import com.evvilin.colorize.hd.WidgetType;
import com.evvilin.colorize.hd.sync.BroadcastReceiver;
import com.evvilin.core.ActionItem;
import com.evvilin.core.ActionSelectorAdapter;

public class ContactMenu extends ListActivity {
	private Context mContext;
	private ActionSelectorAdapter mAdapter;
	protected int  mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this.getApplicationContext();

        final Intent launchIntent = getIntent();
        Bundle extras = launchIntent.getExtras();
    	if (extras != null) {
    		// Stays INVALID_APPWIDGET_ID when the activity starts without extras; the id is only
    		// passed on to the settings screen.
    		mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
    	}

    	setContentView(R.layout.menu_list);
    	this.setTitle("Group");

    	mAdapter = new ActionSelectorAdapter(this);
    	setListAdapter(mAdapter);

    	// Automatic change notification is off during the bulk adds, and the single
    	// notifyDataSetChanged at the end of onCreate reports them all.
    	mAdapter.setNotifyOnChange(false);
    	// 0 and -2 match what ContactDataProvider reads from PREF_GROUP_ID as all contacts and
    	// starred only.
    	mAdapter.add(new ActionItem(getString(R.string.pref_all_contacts), String.valueOf(0L), R.drawable.ic_menu_facebook_group));
    	mAdapter.add(new ActionItem(getString(R.string.pref_starred), String.valueOf(-2L), R.drawable.ic_menu_facebook_group));

    	
        String [] projection = {
                ContactsContract.Groups._ID,
                ContactsContract.Groups.TITLE,
        };
        
        CursorLoader cursorLoader = new CursorLoader(mContext,ContactsContract.Groups.CONTENT_URI, projection, null, null, null );
        
        // The groups query runs synchronously while the activity is being created.
        Cursor orgCs = cursorLoader.loadInBackground();


        orgCs.moveToFirst();

        while  (!orgCs.isAfterLast()) {
        	String id = orgCs.getString(orgCs.getColumnIndex(ContactsContract.Groups._ID));
        	String name = orgCs.getString(orgCs.getColumnIndex(ContactsContract.Groups.TITLE));
    		mAdapter.add(new ActionItem(name, id, R.drawable.ic_menu_facebook_group));
            orgCs.moveToNext();
        }
        orgCs.close();
        // -99 marks the settings row, and adding it last puts it below every group.
        mAdapter.add(new ActionItem(getString(R.string.settings), String.valueOf(-99), R.drawable.ic_action_settings_light));
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {

    	String action= (String) v.getTag();
    	if (action.equals(String.valueOf(-99))){
    		Intent intent = new Intent(mContext, ConfigurationActivity.class);
    		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
    		startActivity(intent);
    		
    	}else if (action.equals(String.valueOf(-1))){
        	BroadcastReceiver.sendRefreshWidgetBroadcast(mContext, WidgetType.CONTACT);
    	}else {
            // The tag string is stored as the group id before the refresh broadcast is sent.
            Preferences.setPref(mContext, "PREF_GROUP_ID", action);
            BroadcastReceiver.sendRefreshWidgetBroadcast(mContext, WidgetType.CONTACT);
        }
        // finish comes before the superclass handler, so the activity closes after every choice.
        finish();
    	super.onListItemClick(l, v, position, id);

    }

}
