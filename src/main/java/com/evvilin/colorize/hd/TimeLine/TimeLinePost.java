/*
 * Picks where a new timeline post goes. When exactly one of the Facebook and Twitter sessions is
 * valid, it starts that network's post screen at once and finishes. When both or neither are
 * valid, it shows a two-row chooser whose click starts the matching post screen.
 */
package com.evvilin.colorize.hd.TimeLine;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.evvilin.colorize.hd.R;
import com.evvilin.core.ActionItem;
import com.evvilin.core.ActionSelectorAdapter;
import com.evvilin.core.Facebook.Utility;

public class TimeLinePost extends ListActivity {

	/**
	 * Action string that the timeline widget providers put in their POST_INTENT.
	 */
	public static final String ACTION = "com.evvilin.wizz.TimeLinePost";
	protected Intent POST_INTENT;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu_list);
		boolean facebookSessionValid = Utility.isSessionValid(getApplicationContext());
		boolean twitterSessionValid = com.evvilin.core.Twitter.Utility.getTwitterInstance(getApplicationContext()).isSessionValid();
		if (twitterSessionValid && !facebookSessionValid) {
			POST_INTENT = new Intent("com.evvilin.wizz.TwitterPost");
			// NEW_TASK is needed because the activity is started from the application context, not
			// from this activity.
			POST_INTENT.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getApplicationContext().startActivity(POST_INTENT);
			finish();
		} else if (!twitterSessionValid && facebookSessionValid) {
			POST_INTENT = new Intent("com.evvilin.wizz.FacebookPost");
			POST_INTENT.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getApplicationContext().startActivity(POST_INTENT);
			finish();
		} else {
			ActionSelectorAdapter mAdapter = new ActionSelectorAdapter(this);
			setListAdapter(mAdapter);
			mAdapter.setNotifyOnChange(false);
			// Label and value are the same localized string, which onListItemClick compares
			// against the tag.
			mAdapter.add(new ActionItem(getString(R.string.facebook), getString(R.string.facebook), R.drawable.ic_menu_facebook_light));
			mAdapter.add(new ActionItem(getString(R.string.twitter), getString(R.string.twitter), R.drawable.ic_menu_twitter_light));
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		String data = (String)v.getTag();
		// A tag matching neither string starts nothing; the base handler runs either way.
		if (data.equals(getString(R.string.facebook))) {
			POST_INTENT = new Intent("com.evvilin.wizz.FacebookPost");
			POST_INTENT.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getApplicationContext().startActivity(POST_INTENT);
		} else if (data.equals(getString(R.string.twitter))) {
			POST_INTENT = new Intent("com.evvilin.wizz.TwitterPost");
			POST_INTENT.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getApplicationContext().startActivity(POST_INTENT);
		}
		super.onListItemClick(l, v, position, id);
	}

}
