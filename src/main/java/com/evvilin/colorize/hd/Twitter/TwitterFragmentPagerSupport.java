/*
 * Detail screen for a tapped tweet. It loads the status ids of the widget's current group, newest
 * first, puts them in a ViewPager with one fragment per id, and opens on the tapped one. When the
 * pager is turned off, the query is narrowed to the tapped id, so the pager holds only that
 * status. Each StatusFragment queries and binds its own row by id. The activity closes itself when
 * the user leaves it.
 */
package com.evvilin.colorize.hd.Twitter;

import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvilin.colorize.hd.Preferences;
import com.evvilin.colorize.hd.R;
import com.evvilin.colorize.hd.WidgetType;
import com.evvilin.core.DataContract;
import com.evvilin.core.Twitter.TwitterStatusItem;
import com.evvilin.core.util.APIUtils;
import com.evvilin.core.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class TwitterFragmentPagerSupport extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (APIUtils.hasICS()) {
			setTheme(R.style.WindowNoTitle);
		}
		setContentView(R.layout.detail_pager_view);
		Context context = getApplicationContext();

		String statusid = getIntent().getStringExtra("EDID");
		// Without an EDID there is no status to show, so the activity closes at once.
		if (statusid == null) {
			finish();
			return;
		}

		// The list the widget shows, or only the tweet itself without the pager
		String groupId = Preferences.getDataType(context, WidgetType.values()[getIntent().getIntExtra("EXTRA_WIDGET_TYPE", WidgetType.TWITTER.ordinal())], "S");
		// A stored group of T is read as group S.
		if (groupId.equals("T")) {
			groupId = "S";
		}
		String selection = "group_id=?";
		String[] selectionArgs = { groupId };
		if (!Preferences.getEnableFragmentPager(context)) {
			selection += " and _id=?";
			selectionArgs = new String[] { groupId, statusid };
		}
		// loadInBackground is called directly here, so the query runs on the calling thread and
		// the cursor is ready on the next line.
		Cursor cursor = new CursorLoader(context, DataContract.Twitter.CONTENT_URI, DataContract.TwitterQuery.PROJECTION_FRAGMENT, selection, selectionArgs, "created_at desc").loadInBackground();
		List<String> statusList = new ArrayList<String>();
		int position = 0;
		if (cursor.moveToFirst()) {
			do {
				// Column 0 holds the status id. If the tapped id is not found, position stays 0
				// and the pager opens on the newest status; with ids a, b, c and b tapped, it
				// opens at 1.
				if (cursor.getString(0).equals(statusid)) {
					position = cursor.getPosition();
				}
				statusList.add(cursor.getString(0));
			} while (cursor.moveToNext());
		}
		cursor.close();

		ViewPager pager = (ViewPager) findViewById(R.id.detail_pager);
		pager.setAdapter(new StatusAdapter(getSupportFragmentManager(), statusList));
		// The adapter is set first so the position falls within its page count.
		pager.setCurrentItem(position);
	}

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		// Pressing Home or switching away ends the activity instead of leaving it in the
		// background.
		finish();
	}

	/**
	 * Pages are built on demand from the id list, which is fixed for the life of the adapter.
	 */
	private static class StatusAdapter extends FragmentPagerAdapter {
		private final List<String> mStatusList;

		public StatusAdapter(FragmentManager fm, List<String> statusList) {
			super(fm);
			mStatusList = statusList;
		}

		@Override
		public int getCount() {
			return mStatusList.size();
		}

		@Override
		public Fragment getItem(int position) {
			return StatusFragment.newInstance(mStatusList.get(position));
		}
	}

	public static class StatusFragment extends Fragment {

		/**
		 * The id is passed in the arguments bundle, which is kept when the system recreates the
		 * fragment.
		 */
		public static StatusFragment newInstance(String statusid) {
			StatusFragment f = new StatusFragment();
			Bundle args = new Bundle();
			args.putString("statusid", statusid);
			f.setArguments(args);
			return f;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			return inflater.inflate(R.layout.tweet_status_view, container, false);
		}

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			Context context = getActivity().getApplicationContext();
			// Each page queries its own row by id, independently of the activity's cursor.
			Cursor cursor = new CursorLoader(context, DataContract.Twitter.CONTENT_URI, DataContract.TwitterQuery.PROJECTION, "_id=?", new String[] { getArguments().getString("statusid") }, null).loadInBackground();
			// If the row is gone, the page keeps the bare layout.
			if (cursor.moveToFirst()) {
				TwitterStatusItem item = new TwitterStatusItem(cursor);
				((TextView) view.findViewById(R.id.status_user_name)).setText(item.getUserName());
				((TextView) view.findViewById(R.id.status_screen_name)).setText(item.getScreenName());
				((TextView) view.findViewById(R.id.status_message)).setText(item.text);
				((TextView) view.findViewById(R.id.status_date)).setText(item.getUpdateTime(context));
				TextView retweetType = (TextView) view.findViewById(R.id.twitter_retweet_type);
				// The retweet label is always filled in but shown only for retweets.
				retweetType.setVisibility(item.isRetweet ? View.VISIBLE : View.GONE);
				retweetType.setText(item.retweetUserName + " Retweeted");
				Utils.getImageFetcher(context).loadImage(item.getProfileImageUrl(), (ImageView) view.findViewById(R.id.status_user_profile_imageview));
				ImageView image = (ImageView) view.findViewById(R.id.status_image);
				// The picture is fetched only when the item reports it as visible.
				image.setVisibility(item.getPictureVisibility());
				if (item.getPictureVisibility() == View.VISIBLE) {
					Utils.getImageFetcher(context).loadImage(item.twitpicUrl, image);
				}
			}
			cursor.close();
		}
	}
}
