/*
 * Shows a pop-up action list for one stored tweet whose row id arrives in the "EDID" extra.
 * onCreate adds five fixed actions, then loads that tweet's row and appends one entry per link,
 * @mention and #hashtag found in its text. Each entry carries a key: onListItemClick sends the
 * four keywords to reply, reTweet, quote or share, and opens any other key as a URL in a browser.
 * The screen name and text read in onCreate are reused by reply, share and quote, and the menu
 * closes on an unhandled touch, on pause or after a choice.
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
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.evvilin.colorize.hd.R;
import com.evvilin.core.ActionItem;
import com.evvilin.core.ActionSelectorAdapter;
import com.evvilin.core.DataContract;
import com.evvilin.core.DataContract.TwitterQuery;
import com.evvilin.core.Twitter.BaseRequestListener;
import com.evvilin.core.Twitter.Utility;
import com.evvilin.core.util.UIUtils;
import com.evvilin.core.util.Utils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TwitterActionMenu extends ListActivity {

	private Context mContext;
	private ActionSelectorAdapter mAdapter;
	/**
	 * Row id of the tweet; it stays "" when no extras arrive, and becomes null when the extra is
	 * absent, since Bundle.getString returns null for a missing key; onCreate finishes at once in
	 * both cases.
	 */
	private String mTweetID = "";
	
	private String mScreenName = "";
	/**
	 * Second handle for replies; reply() appends it only when it is non-null and non-empty.
	 */
	private String mRetweetScreenName = "";
	private String mContentStr = "";
	
	
	/**
	 * Ids passed to showDialog and onCreateDialog; reTweet shows DIALOG_RETWEET_KEY and removes it
	 * when its request ends.
	 */
	private static final int DIALOG_REPLY_KEY = 0;
	private static final int DIALOG_RETWEET_KEY = 1;
	
	
	static final String TAG = "TwitterQuickAction";
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getApplicationContext();
        
        setContentView(R.layout.menu_list);
        mAdapter = new ActionSelectorAdapter(this);
	    setListAdapter(mAdapter);
	    
	    final Intent intent = getIntent();

		final Bundle extras = intent.getExtras(); 

		if (extras != null) {

			mTweetID = extras.getString("EDID");

	    }
		
		if(mTweetID == null || mTweetID.equals(""))
		{
			finish();
			return;
		}
		
		// Change notification is off while the fixed items are added, so the list redraws once at
		// notifyDataSetChanged instead of after every add. The Favorite key is already an intent
		// URL, so a click on it falls through to the browser branch.
		mAdapter.setNotifyOnChange(false);
		mAdapter.add(new ActionItem("Reply","REPLY", R.drawable.ic_reply_default));
		mAdapter.add(new ActionItem(getString(R.string.retweet),"RETWEET", R.drawable.ic_rt_default));
		mAdapter.add(new ActionItem(getString(R.string.quote), "QUOTE", R.drawable.ic_action_chat_light));
		mAdapter.add(new ActionItem("Favorite", "https://twitter.com/intent/favorite?tweet_id="+mTweetID, R.drawable.ic_action_important_light));
		mAdapter.add(new ActionItem("Share", "SHARE", R.drawable.ic_action_share));
		mAdapter.notifyDataSetChanged();
		
		
		
        // Selects the single row whose _id equals mTweetID; loadInBackground runs the query
        // directly in this call and returns the cursor, which is closed below.
        CursorLoader cursorLoader = new CursorLoader(mContext,DataContract.Twitter.CONTENT_URI,DataContract.TwitterQuery.PROJECTION,"_id=?",new String[]{mTweetID},null);
		
		Cursor cu = cursorLoader.loadInBackground();
		
		if(cu == null)
		{
			finish();
		}
		else
		{
			// An empty cursor leaves only the five fixed actions, with screen name and text still
			// "".
			if (cu.moveToFirst()) {
				
				mRetweetScreenName = cu.getString(TwitterQuery.RETWEETSCREENNAME);
				mScreenName = "@"+cu.getString(TwitterQuery.SCREENNAME);
				mContentStr = cu.getString(TwitterQuery.TEXT);
				
				mContentStr = mContentStr.replace("https", "http");
				
				Pattern p = Patterns.WEB_URL;
				Matcher m = p.matcher(mContentStr);
				while(m.find())
				{
					try
					{
						// Keeps the first space-separated token of the match and drops double
						// quotes; the try keeps one bad match from stopping the rest, and the link
						// serves as both label and key.
						String link = m.group().split(" ")[0].replace("\"", "");
						mAdapter.add(new ActionItem(link,link, R.drawable.ic_action_web_site_light));
					}catch(Exception e){}
				}
				// Mentions: "@bob," matches "@bob", which is shown as "bob" with a user-intent key
				// ending in screen_name=bob.
				p = Pattern.compile("@\\w+");
				m = p.matcher(mContentStr);
				while(m.find())
				{
					try
					{
						String screen_name = m.group().split(" ")[0].replace("\"", "");
						mAdapter.add(new ActionItem(screen_name.replace("@", ""),"https://twitter.com/intent/user?screen_name="+screen_name.replace("@", ""), R.drawable.ic_menu_mentions));
					}catch(Exception e){}
				}
				// Hashtags are labelled without '#', but the search URL keeps it, e.g. "#news"
				// gives label "news" and a URL ending in "/search/#news".
				p = Pattern.compile("#\\w+");
				m = p.matcher(mContentStr);
				while(m.find())
				{
					try
					{
						String hashtag = m.group().split(" ")[0].replace("\"", "");
						mAdapter.add(new ActionItem(hashtag.replace("#", ""),"https://twitter.com/#!/search/"+hashtag, R.drawable.ic_menu_hashtag));
					}catch(Exception e){}
				}
			}
			cu.close();
		}
    }
    
    
    @Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
    	// The view's tag is compared with the keys given as the second ActionItem argument in
    	// onCreate; anything other than the four keywords is parsed as a URI.
    	String data = (String) v.getTag();
    	if(data.equals("REPLY"))
    	{
    		reply();
    	}
    	else if(data.equals("RETWEET"))
    	{
    		reTweet();
    	}
    	else if(data.equals("QUOTE"))
    	{
    		quote();
    	}
    	else if(data.equals("SHARE"))
    	{
    		share();
    	}
    	else
    	{
    		Intent i = new Intent();
    		i.setAction(Intent.ACTION_VIEW);
    		i.addCategory(Intent.CATEGORY_BROWSABLE);
    		i.setData(Uri.parse(data));
    		startActivity(i);
    	}
    	
    	if(!data.equals("RETWEET")) // reTweet() finishes once its request is done
    		finish();
		super.onListItemClick(l, v, position, id);
	}
    
    @Override
	protected Dialog onCreateDialog(int key) {
		// Both known keys build an indeterminate, cancelable progress dialog; any other key
		// returns null.
		Dialog dialog = null;
		ProgressDialog pd;
		
		switch(key){
		case DIALOG_REPLY_KEY:
			pd = new ProgressDialog(this);
			pd.setMessage(getString(R.string.replying));
			pd.setIndeterminate(true);
			pd.setCancelable(true);
			dialog = pd;
			break;
		case DIALOG_RETWEET_KEY:
			pd = new ProgressDialog(this);
			pd.setMessage(getString(R.string.retweeting));
			pd.setIndeterminate(true);
			pd.setCancelable(true);
			dialog = pd;
			break;
		}
		return dialog;
	}
    
    @Override 
    public boolean onTouchEvent(MotionEvent event) 
    { 
    	// Reached only for touches that no view consumed; if the default handling does not consume
    	// the touch either, the menu closes and reports it as handled.
    	boolean ret = super.onTouchEvent(event);
    	
    	if(!ret)
    	{
    		finish();
    		ret = true;
    	}
    	
    	
        return ret;
    } 
     
    @Override
    protected void onPause() {
    	super.onPause();
    	// Leaving the foreground always ends the menu, including when reply, share, quote or a
    	// link opens another activity.
    	finish();
    }
    
    private void reply()
    {
		Intent intent = new Intent(mContext, TwitterPost.class);
		// mContext is the application context, and starting an activity from a non-activity
		// context needs FLAG_ACTIVITY_NEW_TASK.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("EAT", TwitterPost.ACTION_REPLY);
		// Pre-fills the reply, e.g. "@alice" with retweeter "bob" gives "@alice @bob ", and
		// without a retweeter it gives "@alice ".
		intent.putExtra("ED", mScreenName+" "+((mRetweetScreenName == null || mRetweetScreenName.equals("")) ? "" : ("@"+mRetweetScreenName+" ")));
		startActivity(intent);
    }
    
    private void share()
    {
    	Intent mSendIntent = new Intent(Intent.ACTION_SEND);
	    // Shares the screen name, a colon and the rewritten text, e.g. "@alice:hello", through a
	    // chooser titled Share.
	    mSendIntent.putExtra(Intent.EXTRA_TEXT, mScreenName+":"+mContentStr);
	    mSendIntent.setType("text/plain");
	    startActivity(Intent.createChooser(mSendIntent, "Share"));
    }
    
    private void reTweet()
    {
    	// When offline, a message is shown and the menu closes without sending any request.
    	if(Utils.isOnline(mContext))
		{
			showDialog(DIALOG_RETWEET_KEY);
			// Created on the calling UI thread, so r runs there to drop the progress dialog and
			// finish after both success and error.
			Handler handler = new Handler();
			Runnable r = new Runnable(){
				@Override
				public void run(){
					removeDialog(DIALOG_RETWEET_KEY);
					finish();
				}
			};
			Bundle parameters = new Bundle();
			// the request runs on the runner's thread; r goes back to the main thread once it is done
			Utility.getAsyncTwitterRunner(Utility.getTwitterInstance(mContext)).request("statuses/retweet/"+mTweetID+".json", parameters, new ArrayList<>(), "POST", new BaseRequestListener(){
				@Override
				public void onComplete(String response, Object state){
					handler.post(r);
				}
				@Override
				public void onException(Exception e, Object state){
					UIUtils.showError(mContext, null, e.getMessage());
					handler.post(r);
				}
			}, null);
		}
		else
		{
			UIUtils.showNoConnection(mContext);
			finish();
		}
	}
    
    private void quote()
    {
    	
    	Intent intent = new Intent(mContext, TwitterPost.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("EAT", TwitterPost.ACTION_RETWEET);
		// Wraps "@alice text" in double quotes and opens the composer in retweet mode.
		intent.putExtra("ED", "\""+mScreenName+" "+mContentStr+"\"");
		startActivity(intent);
    	
    	finish();
    }
    
}
