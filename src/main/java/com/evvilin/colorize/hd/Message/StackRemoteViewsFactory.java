/*
 * Builds message rows for both the list and stack message widgets. onDataSetChanged replaces the
 * cursor with a fresh query of the message content uri, and getCount and getViewAt read from it.
 * Each row looks up its sender through a ContactAPI created once per factory. Rows carry fill-in
 * intents with EDID and EDT extras that the message providers read on click: the row opens the
 * thread (M), the picture opens the contact (MP), and in stack mode the menu, refresh and post
 * buttons carry action ids from BroadcastReceiver.getAction.
 */
package com.evvilin.colorize.hd.Message;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.evvilin.colorize.hd.ACTION;
import com.evvilin.colorize.hd.Preferences;
import com.evvilin.colorize.hd.R;
import com.evvilin.colorize.hd.RemoteViewsFactory;
import com.evvilin.colorize.hd.WidgetType;
import com.evvilin.colorize.hd.sync.BroadcastReceiver;
import com.evvilin.core.Contact.ContactAPI;
import com.evvilin.core.Contact.ContactItem;
import com.evvilin.core.DataContract;
import com.evvilin.core.Date.TimeUtils;
import com.evvilin.core.Message.MessageItem;
import com.evvilin.core.Settings;

class StackRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {
	private Cursor mCursor;
	private Context mContext;
	private boolean mIsStack;

	private WidgetType mWidgetType = WidgetType.MESSAGE;

	private ContactAPI mContactApi;

	public StackRemoteViewsFactory(Context context, Intent intent) {
		mContext = context;
		mIsStack = intent.getBooleanExtra("EXTRA_WIDGET_TYPE", false);
		mWidgetType = mIsStack ? WidgetType.MESSAGE_STACK : WidgetType.MESSAGE;
		// The round-corner preference is read once here, so a change to it applies only to a newly
		// created factory.
		mContactApi = new ContactAPI(mContext, Preferences.getIsRoundCorner(mContext));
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
		// A fresh view is built for every position; if the cursor cannot move there, the template
		// comes back with no data bound.
		final int layoutID = mIsStack ? R.layout.widget_message_stack_list_item : R.layout.widget_message_item;
		final RemoteViews rv = new RemoteViews(mContext.getPackageName(), layoutID);
		if (mCursor.moveToPosition(position)) {
			final MessageItem item = new MessageItem(mCursor);
			final ContactItem contact = mContactApi.getContact(item.address);
			// Each stack item carries its own theme and button row, so every item gets fill-in
			// intents for menu, refresh and post, each keyed by an action id from
			// BroadcastReceiver.getAction with EDT M.
			if (mIsStack) {
				Settings.applyStackTheme(mContext, rv, mWidgetType,Preferences.getDarkIconVal(mContext, mWidgetType));
				Intent settingIntent = new Intent();
				Bundle settingExtras = new Bundle();
				settingExtras.putString("EDID", BroadcastReceiver.getAction(mWidgetType, ACTION.SETTING));
				settingExtras.putString("EDT","M");
				settingIntent.putExtras(settingExtras);
				rv.setOnClickFillInIntent(R.id.menu_button, settingIntent);

				Intent refreshIntent = new Intent();
				Bundle refreshExtras = new Bundle();
				refreshExtras.putString("EDID", BroadcastReceiver.getAction(mWidgetType, ACTION.REFRESH));
				refreshExtras.putString("EDT","M");
				refreshIntent.putExtras(refreshExtras);
				rv.setOnClickFillInIntent(R.id.refresh_button, refreshIntent);

				Intent postIntent = new Intent();
				Bundle postExtras = new Bundle();
				postExtras.putString("EDID", BroadcastReceiver.getAction(mWidgetType, ACTION.POST));
				postExtras.putString("EDT","M");
				postIntent.putExtras(postExtras);
				rv.setOnClickFillInIntent(R.id.post_button, postIntent);
			} else if (item.read == 0) {
				rv.setInt(R.id.message_read_unread, "setBackgroundColor",
						Preferences.getCustomFontColor(mContext, "PREF_MESSAGE_READ", mContext.getResources().getColor(R.color.message_read)));
			} else {
				rv.setInt(R.id.message_read_unread, "setBackgroundColor",
						Preferences.getCustomFontColor(mContext, "PREF_MESSAGE_UNREAD", mContext.getResources().getColor(R.color.message_unread)));
			}
			rv.setTextViewText(R.id.message_content, item.body);
			// The sender line appends the thread count only when it exceeds one; a count of 3 adds
			// two spaces and +3, while a count of 1 adds nothing.
			rv.setTextViewText(R.id.message_from, contact.getName() + (item.thread_count > 1 ? "  +" + item.thread_count : ""));
			rv.setTextViewText(R.id.message_date, TimeUtils.getRelativeTimeSpanString(mContext, item.date));
			// Any failure while setting the picture uri is ignored, leaving the image view as it
			// was.
			try {
				rv.setImageViewUri(R.id.message_profile_image, item.GetProfilePictureFilePath(mContext));
			} catch (Exception e) {

			}
			// The picture is hidden after being set when the show-profile preference is off.
			if (!Preferences.getShowProfilePicVal(mContext)) {
				rv.setViewVisibility(R.id.message_profile_image, View.GONE);
			}
			// Text sizes are offsets from the stored font size: a stored 4 gives 14 for the
			// content, 16 for the name and 12 for the date.
			int size = Preferences.getFontSizeVal(mContext, mWidgetType);
			rv.setFloat(R.id.message_content, "setTextSize", size + 10);
			rv.setFloat(R.id.message_from, "setTextSize", size + 12);
			rv.setFloat(R.id.message_date, "setTextSize", size + 8);

			rv.setInt(R.id.message_from, "setTextColor", Preferences.getCustomNameFontColor(mContext, mWidgetType));
			rv.setInt(R.id.message_content, "setTextColor", Preferences.getCustomContentFontColor(mContext, mWidgetType));
			rv.setInt(R.id.message_date, "setTextColor", Preferences.getCustomDateFontColor(mContext, mWidgetType));
			
			// set highlight color when click
			Preferences.applyHighlight(mContext, rv, R.id.item_layout, mWidgetType);

			// The intent to send with the template
			Intent threadIntent = new Intent();
			Bundle threadExtras = new Bundle();
			// EDID here is the thread id that the providers append to the conversations uri.
			threadExtras.putString("EDID", item.thread_id);
				threadExtras.putString("EDT","M");

			threadIntent.putExtras(threadExtras);
			rv.setOnClickFillInIntent(R.id.item_layout, threadIntent);
			// The intent to send with the template
			Intent personIntent = new Intent();
			Bundle personExtras = new Bundle();
			// A separate fill-in intent on the picture sends the person id with EDT MP, which
			// leads to the quick-contact branch in the providers.
			personExtras.putString("EDID", item.person);
			personExtras.putString("EDT","MP");
			personIntent.putExtras(personExtras);
			rv.setOnClickFillInIntent(R.id.message_profile_image, personIntent);
		}
		return rv;
	}

	@Override
	public RemoteViews getLoadingView() {
		return RemoteViewsFactory.getDefaultLoadingView(mContext);
	}

	@Override
	public int getViewTypeCount() {
		// Two row layouts exist, list and stack, but each factory uses only the one its mIsStack
		// selects.
		return 2;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public void onDataSetChanged() {
		// The previous cursor is closed first, so repeated data changes do not leave cursors open.
		if (mCursor != null) {
			mCursor.close();
		}
		// No selection or sort order is given, so rows keep the provider's default order.
		mCursor = mContext.getContentResolver().query(DataContract.Message.CONTENT_URI, DataContract.MessageQuery.PROJECTION, null, null, null);

	}

}
