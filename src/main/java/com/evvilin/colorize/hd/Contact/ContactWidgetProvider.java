/*
 * App-widget provider for the contact grid. onUpdateWidget binds each widget's grid to
 * ContactWidgetService, sets a broadcast template for item clicks and a settings shortcut, and
 * pushes the views. onReceive handles those broadcasts: a settings tap opens ContactMenu or
 * ConfigurationActivity depending on VerifyService.IsPro, an item click opens a quick-contact card
 * for the URI in EDID, and a refresh reloads the grid of every contact widget. Any other action
 * goes to the base provider.
 */
package com.evvilin.colorize.hd.Contact;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.RemoteViews;

import com.evvilin.Verify.VerifyService;
import com.evvilin.colorize.hd.BaseAppWidgetProvider;
import com.evvilin.colorize.hd.R;
import com.evvilin.colorize.hd.WidgetType;
import com.evvilin.core.Settings;

public class ContactWidgetProvider extends BaseAppWidgetProvider {
	public ContactWidgetProvider(){
		super(WidgetType.CONTACT);
		// Set in the constructor, so the base class has the widget type and configuration activity
		// before any callback runs.
		CONFIG_ACTIVITY_CLASS = ConfigurationActivity.class;
	}
	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
	}  
	
	@Override
    public void onReceive(Context context, Intent intent) { 
        String action = intent.getAction();   
        // Defaults to INVALID_APPWIDGET_ID when a broadcast carries no widget id; it is passed on
        // to whichever settings screen opens.
        int appWidgetId =  intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,AppWidgetManager.INVALID_APPWIDGET_ID);
        if(action.equals(SETTING_ACTION)){
        	// When IsPro is true, the group menu opens, and its own settings item leads to
        	// ConfigurationActivity; otherwise the configuration screen opens directly.
        	if (VerifyService.IsPro(context)){
        		Intent intentMenu = new Intent(context, ContactMenu.class);
        		// NEW_TASK is required because the context a receiver gets is not an activity.
        		intentMenu.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        		intentMenu.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        		context.startActivity(intentMenu);
        	}else{
        		Intent intentMenu = new Intent(context, ConfigurationActivity.class);
        		intentMenu.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        		intentMenu.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        		context.startActivity(intentMenu);
        	}
        }else if(action.equals(CLICK_ACTION)){
                 // EDID is expected among the fill-in extras merged into the click template built
                 // in onUpdateWidget.
                 Uri uri = Uri.parse(intent.getStringExtra("EDID"));
                if (!uri.toString().equals("content://contacts/people/null")) {
                        // If no activity can show the card, the ActivityNotFoundException is
                        // caught and the tap does nothing.
                        try { 
                                Rect r = intent.getSourceBounds();   	                            
                            	ContactsContract.QuickContact.showQuickContact(context, r, uri, ContactsContract.QuickContact.MODE_SMALL, null);

                        }catch(ActivityNotFoundException e) {
                        	
                        }
                 }
        }else if(action.equals(REFRESH_ACTION)){ 
        	notifyAppWidgetViewDataChanged(context);
        }else{
            super.onReceive(context, intent);
        }
	}
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) { 
			// Each widget is rebuilt here before the base onUpdate runs.
			for (int i=0; i < appWidgetIds.length; i++) {
				onUpdateWidget(context, appWidgetManager, appWidgetIds[i]);
			}   
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}        

	@Override
	protected void onUpdateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) { 
		Intent intent = new Intent(context, ContactWidgetService.class);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		// Writing the intent into its own data URI makes it differ for each widget id, because
		// extras are ignored when the system compares intents; each widget therefore gets its own
		// adapter.
		intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));   	

		RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget_contact_core_layout);
		rv.setRemoteAdapter(appWidgetId, R.id.widget_gridview, intent);
		rv.setEmptyView(R.id.widget_gridview, R.id.empty_view);
		
		Intent onClickIntent = new Intent(context, ContactWidgetProvider.class);
		onClickIntent.setAction(CLICK_ACTION);
		onClickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		onClickIntent.setData(Uri.parse(onClickIntent.toUri(Intent.URI_INTENT_SCHEME))); 
		// Request code 0 is shared, but the per-widget data URI keeps each widget's template
		// PendingIntent separate, and FLAG_UPDATE_CURRENT refreshes its extras.
		PendingIntent onClickPendingIntent = PendingIntent.getBroadcast(context, 0, 
				onClickIntent, PendingIntent.FLAG_UPDATE_CURRENT);    
		rv.setPendingIntentTemplate(R.id.widget_gridview, onClickPendingIntent);   
		    	
	    // Set the settings shortcut item
	    Intent settingIntent = new Intent(context, ContactWidgetProvider.class);
	    settingIntent.setAction(SETTING_ACTION);
	    settingIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
	    // The widget id serves as the request code here, because this intent has no data URI to
	    // tell widgets apart.
	    PendingIntent settingPendingIntent = PendingIntent.getBroadcast(context, appWidgetId, settingIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	    rv.setOnClickPendingIntent(R.id.app_shortcut, settingPendingIntent);
		appWidgetManager.updateAppWidget(appWidgetId, rv);
	}

	@Override
	protected  void notifyAppWidgetViewDataChanged(Context context) {
		// Reloads the grid of every contact widget id that Settings reports, so one refresh
		// broadcast covers all instances.
		notifyAppWidgetViewDataChanged(context, Settings.getAllWidgetProviderIds(context, mWidgetType), R.id.widget_gridview);
	}
 
}
