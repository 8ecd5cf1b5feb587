/*
 * Runs the full-size message widget and handles clicks the same way as the stack version. A click
 * broadcast not recognised by BroadcastReceiver.isAction schedules a message refresh and opens the
 * conversation for EDT M or the quick-contact card for EDT MP, and every broadcast then passes to
 * the base class. Each update asks VerifyService whether pro features apply and passes that flag
 * to both the view builder and applyTheme. It also wires the post button to an ADD_ACTION
 * broadcast back to this provider and shows the post, menu and refresh buttons.
 */
package com.evvilin.colorize.hd.Message;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.RemoteViews;

import com.evvilin.Verify.VerifyService;
import com.evvilin.colorize.hd.BaseAppWidgetProvider;
import com.evvilin.colorize.hd.R;
import com.evvilin.colorize.hd.WidgetType;
import com.evvilin.colorize.hd.sync.BroadcastReceiver;

public class MessageWidgetProvider extends BaseAppWidgetProvider {

	public MessageWidgetProvider() {
		super(WidgetType.MESSAGE);
		CONFIG_ACTIVITY_CLASS = ConfigurationActivity.class;
		SYNC_ACTION = null;
		POST_INTENT = new Intent(Intent.ACTION_VIEW);
		POST_INTENT.setType("vnd.android-dir/mms-sms");
	}

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		// check, if the broadcast is for our action
		if (action.equals(CLICK_ACTION)) {
			if(!BroadcastReceiver.isAction(intent)){
			// EDID and EDT come from the fill-in intents set by the message row factory: M carries
			// a thread id and MP carries a person id.
			final String id = intent.getStringExtra("EDID");
			final String type = intent.getStringExtra("EDT");
			BroadcastReceiver.pendingMessageRefresh(context);
			if (type != null) {
				if (type.equals("M")) {
					Intent defineIntent = new Intent(Intent.ACTION_VIEW);
					defineIntent.setData(Uri.parse("content://mms-sms/conversations/" + id));
					defineIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(defineIntent);
				} else if (type.equals("MP")) {
					try {
						// MP builds a contacts/people uri from the person id, and the tapped
						// view's source bounds position the card.
						final Uri personUri = Uri.parse("content://contacts/people/" + id);
						final Rect r = intent.getSourceBounds();
						ContactsContract.QuickContact.showQuickContact(context, r, personUri,
								ContactsContract.QuickContact.MODE_MEDIUM, null);
					} catch (ActivityNotFoundException e) {

					}
				} 
			}
			}
		}
		super.onReceive(context, intent);
	}

	@Override
	protected void onUpdateWidget(Context context, AppWidgetManager appWidgetManager, int widgetId) {
		// The pro flag is read once per update, so the view builder and the theme use the same
		// value.
		boolean hasProFeature = VerifyService.IsPro(context);
		RemoteViews rv = getRemoteView(context, MessageWidgetService.class, MessageWidgetProvider.class, mWidgetType, widgetId, R.id.empty_view,
				true, hasProFeature);
		/** Attach an on-click listener to new button **/
		Intent newEventIntent = new Intent(context, MessageWidgetProvider.class);
		newEventIntent.setAction(ADD_ACTION);
		// Request code 0 with FLAG_UPDATE_CURRENT makes every widget id of this provider reuse the
		// same pending intent for the add broadcast.
		PendingIntent newPendingIntent = PendingIntent.getBroadcast(context, 0, newEventIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		rv.setOnClickPendingIntent(R.id.post_button, newPendingIntent);
		rv.setViewVisibility(R.id.post_button, View.VISIBLE);
		rv.setViewVisibility(R.id.menu_button, View.VISIBLE);
		rv.setViewVisibility(R.id.refresh_button, View.VISIBLE);

		applyTheme(context, rv, R.id.widget_layout_bg, mWidgetType, hasProFeature);
		appWidgetManager.updateAppWidget(widgetId, rv);
	}
}
