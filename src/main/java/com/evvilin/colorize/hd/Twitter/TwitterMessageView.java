/*
 * Shows the direct-message conversation with one Twitter user and lets a reply be sent to that
 * user. onCreate uses the "EDID" extra as a row id and reads that stored tweet to get the
 * partner's user id and fill the header. It then loads every row in the DM or DMS groups sent by
 * or to that user into the array adapter. The post button shows a progress dialog and, when
 * online, sends the text box as a new direct message 100 ms later, then closes. Pausing, or a
 * touch the activity leaves unconsumed, also closes it.
 */
package com.evvilin.colorize.hd.Twitter;

import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvilin.colorize.hd.R;
import com.evvilin.colorize.hd.WidgetType;
import com.evvilin.core.DataContract;
import com.evvilin.core.DataContract.TwitterQuery;
import com.evvilin.core.Date.TimeUtils;
import com.evvilin.core.Image.ImageFetcher;
import com.evvilin.core.Preferences;
import com.evvilin.core.Twitter.AsyncTwitterRunner;
import com.evvilin.core.Twitter.BaseRequestListener;
import com.evvilin.core.Twitter.Twitter;
import com.evvilin.core.Twitter.Utility;
import com.evvilin.core.util.APIUtils;
import com.evvilin.core.util.UIUtils;
import com.evvilin.core.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class TwitterMessageView extends ListActivity {
	
	/**
	 * Id passed to showDialog by the post button and matched in onCreateDialog to build the
	 * sending progress dialog.
	 */
	private static final int DIALOG_SEND_KEY = 0;
	
	/**
	 * One row of the conversation list, holding values copied out of the cursor so the adapter
	 * never touches the cursor; Date is already formatted as relative time.
	 */
	static class ActionItem {
		String UserID;
		String Name;
		String Text;
		CharSequence Date;
		String ProfilePic;
		public ActionItem(String i, String n, String t, CharSequence d, String p) {
			UserID = i;
			Name = n;
			Text = t;
			Date = d;
			ProfilePic = p;
		}
	}

	private MessageSelectorAdapter mAdapter;
	final static String TAG = "TwitterQuickAction";
	private Context	 			mContext;
	/**
	 * Partner's user id, empty until the first query finds its row; it is bound twice into the
	 * message query and sent as "user_id" when posting.
	 */
	private String mUserId = "";
	/**
	 * Static, so it is shared by every instance and read by the adapter's getView; each onCreate
	 * reassigns it.
	 */
	private static ImageFetcher mImageFetcher;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setTheme must come before setContentView, because the theme only applies to views
		// inflated after it is set.
		if (APIUtils.hasICS()) {
			setTheme(R.style.WindowNoTitle);
		}
		setContentView(R.layout.tweet_message);
		
		mContext = getApplicationContext();
		mImageFetcher = Utils.getImageFetcher(mContext);
		
		Intent lauchIntent = getIntent();
		String statusId = "";
		Bundle extras = lauchIntent.getExtras();
		if (extras != null) {
			statusId = extras.getString("EDID");
		}
		// A missing or empty "EDID" ends the activity before any query runs.
		if (statusId == null || statusId.equals("")) {
			finish();
			return;
		}
		
		// loadInBackground is called directly, so this query runs synchronously on the calling
		// thread; the selection matches the single row whose _id is the extra.
		CursorLoader cursorLoader = new CursorLoader(mContext, DataContract.Twitter.CONTENT_URI,
				DataContract.TwitterQuery.PROJECTION, "_id=?", new String[] {statusId}, null);
		Cursor cursor = cursorLoader.loadInBackground();
		// finish only marks the activity to close; the rest of onCreate still runs, with mUserId
		// left as "".
		if (cursor == null) {
			finish();
		}
		else if (cursor.moveToFirst()) {
			mUserId = cursor.getString(TwitterQuery.USERID);
			ImageView user_photo = (ImageView) findViewById(R.id.user_photo);
			TextView user_name_item = (TextView) findViewById(R.id.user_name_item);
			TextView name_item = (TextView) findViewById(R.id.name_item);
			String profileImageUrl = cursor.getString(TwitterQuery.PROFILEIMAGEURL);
			mImageFetcher.loadImage(profileImageUrl, user_photo);
			
			final String userName = cursor.getString(TwitterQuery.USERNAME);
			final String screenName = cursor.getString(TwitterQuery.SCREENNAME);
			// Tapping the photo opens the user's mobile profile page in a browser and closes this
			// screen; with an empty screen name the tap does nothing.
			user_photo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (screenName.equals("") == false) {
						Intent i = new Intent();
		                i.setAction("android.intent.action.VIEW");
		                i.addCategory("android.intent.category.BROWSABLE");
		                i.setData(Uri.parse("http://mobile.twitter.com/" + screenName));
		                startActivity(i);
		                finish();
					}
				}
			});
			// The listener captured the screenName string, not the cursor, so the cursor can be
			// closed before any click.
			cursor.close();
						
			user_name_item.setText("@" + screenName);
			name_item.setText(userName);
			
			// Header sizes are offsets from the preferred font value, in sp: a value of 2 gives 14
			// for the @name and 13 for the full name.
			int size = Preferences.getFontSizeVal(mContext, WidgetType.TWITTER);
			user_name_item.setTextSize(size + 12);
			name_item.setTextSize(size + 11);
		}
		else {
			cursor.close();
			finish();
		}
		
		mAdapter = new MessageSelectorAdapter(this);
	    setListAdapter(mAdapter);
	    // Auto-notify is off so each add in the loop does not refresh the list; one
	    // notifyDataSetChanged after the loop redraws once.
	    mAdapter.setNotifyOnChange(false);

	    // Both directions of the conversation match: rows where the partner is the recipient or
	    // the sender. No sort order is passed, so rows come in the provider's default order.
	    String selection = "group_id in ('DM','DMS') AND (recipient_id=? OR userid=?)";
		cursorLoader = new CursorLoader(mContext, DataContract.Twitter.CONTENT_URI,
				DataContract.TwitterQuery.PROJECTION, selection, new String[] {mUserId, mUserId}, null);
		cursor = cursorLoader.loadInBackground();
		if (cursor != null) {
			if (cursor.moveToFirst()){
		        do {
		        	String userid = cursor.getString(TwitterQuery.USERID);
		        	String name = cursor.getString(TwitterQuery.SCREENNAME);
		        	String message = cursor.getString(TwitterQuery.TEXT);
		        	CharSequence date = TimeUtils.getRelativeTimeSpanString(mContext, cursor.getLong(TwitterQuery.CREATED_TIME));
		        	String profilepic = cursor.getString(TwitterQuery.PROFILEIMAGEURL);
		        	
		            mAdapter.add(new ActionItem(userid, name, message, date, profilepic));
		        } 
		        while (cursor.moveToNext());
		    }
			cursor.close();
		}
		mAdapter.notifyDataSetChanged();
		
	    this.findViewById(R.id.post_button).setOnClickListener(
				new View.OnClickListener() {
				    public void onClick(View v) {
				    	showDialog(DIALOG_SEND_KEY);
				    	if (Utils.isOnline(mContext)) {
							// The Handler is created on the main thread, so the runnable runs
							// there 100 ms after this click handler returns, once the dialog has
							// been shown.
							Handler handler = new Handler();
							Runnable r = new Runnable() {
								public void run() {
									TextView post_edit=(TextView)findViewById(R.id.post_edit);
									try {
										// A fresh client restores the saved session from the
										// application context; the request goes through
										// AsyncTwitterRunner, and its onComplete ignores the
										// response.
										Twitter tw = new Twitter(Utility.CONSUMER_KEY, Utility.CONSUMER_SECRET);
										tw.restore(mContext);
										AsyncTwitterRunner mAsyncRunner = new AsyncTwitterRunner(tw);
										List<NameValuePair> nvps = new ArrayList<NameValuePair>();
										nvps.add(new BasicNameValuePair("text", String.valueOf(post_edit.getText())));
										nvps.add(new BasicNameValuePair("user_id", mUserId));
										mAsyncRunner.request("direct_messages/new.json", new Bundle(), nvps, "POST", new BaseRequestListener() {
											public void onComplete(String response, Object state) {}
											public void onException(Exception e, Object state) {
												UIUtils.showError(mContext, null, e.getMessage());
											}
										}, null);
									}
									catch (Exception e) {
										UIUtils.showError(mContext, null, e.getMessage());
									}
									// Runs right after the request is handed to the runner, so the
									// screen closes before the send result is known; failures
									// surface only through showError.
									finish();
								}
							};
							handler.postDelayed(r, 100);
				    	} else {
					    	UIUtils.showNoConnection(mContext);
					    	finish();
				    	}
				    }
				});
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
	    switch (id) {
		    case DIALOG_SEND_KEY:
		        ProgressDialog dialog = new ProgressDialog(this);
		        dialog.setMessage(getString(R.string.send));
		        dialog.setIndeterminate(true);
		        dialog.setCancelable(true);
		        return dialog;
	    }
	    return null;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void onStop() {
		super.onStop();
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the screen always ends it, so coming back never shows this conversation again.
		finish();
	}
	
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	// When the base class does not consume the touch, the activity closes and reports the
    	// event as handled.
    	boolean ret = super.onTouchEvent (event);
        if (ret == false)
        {
        	finish();
        	ret = true;
        }
        return ret;
    }
    
	/**
	 * The resource id passed to super is 0 because getView inflates its own row layout rather than
	 * relying on the default view.
	 */
	private class MessageSelectorAdapter extends ArrayAdapter<ActionItem> {
		private final LayoutInflater mInflater;
		public MessageSelectorAdapter(Context context) {
			super(context, 0);
			mInflater = (LayoutInflater) context.getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			// Reuses a recycled row when given one; every field, including the image, is rebound
			// on each call so no stale data from another position remains.
			if (row == null) {
				row = mInflater.inflate(R.layout.widget_twitter_message_list_item, parent, false);
			}
			
			ActionItem action = getItem(position);
			
			TextView user_name_item = (TextView) row.findViewById(R.id.twitter_user_name);
			TextView message_item = (TextView) row.findViewById(R.id.twitter_message);
			TextView date_item = (TextView) row.findViewById(R.id.twitter_date);
			ImageView profile_image_item = (ImageView) row.findViewById(R.id.twitter_profile_image);

			mImageFetcher.loadImage(action.ProfilePic, profile_image_item);
			user_name_item.setText(action.Name);
			message_item.setText(action.Text);
			date_item.setText(action.Date);
	        
			return row;
		}
	}

}
