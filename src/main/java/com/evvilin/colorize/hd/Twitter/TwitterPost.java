/*
 * Compose screen for a tweet, reply or retweet. The "EAT" extra picks the title wording, and "ED"
 * prefills the text with the cursor at its end. As a TextWatcher, the activity keeps the title
 * showing the current character count. The share button posts the text as a status update; the
 * screen closes only when the response does not start with an errors object. Otherwise the error
 * is shown and the share button returns. Empty text shakes the field instead of sending.
 */
package com.evvilin.colorize.hd.Twitter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evvilin.colorize.hd.R;
import com.evvilin.core.Twitter.AsyncTwitterRunner;
import com.evvilin.core.Twitter.BaseRequestListener;
import com.evvilin.core.Twitter.Utility;
import com.evvilin.core.util.UIUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class TwitterPost extends Activity implements TextWatcher {
	
	static final String TAG = "TwitterPost";
	/**
	 * Action string the widget providers put in their post intent to open this screen.
	 */
	public final static String ACTION = "com.evvilin.wizz.TwitterPost";
	/**
	 * Values of the "EAT" extra; they only change the title, since every type posts through the
	 * same statuses/update call.
	 */
	protected final static int ACTION_REPLY = 1;
	protected final static int ACTION_RETWEET = 2;
	public final static int ACTION_TWEET = 3;

	private Context mContext;
	private TextView mTitle;
	private ProgressBar mProgressBar;
	private ImageView mShareButton;
	/**
	 * Stays 0 when there are no extras, and then refreshCount sets no title text.
	 */
	private int mType;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.twitter_post);
		
		mContext = getApplicationContext(); 

		mTitle = (TextView) findViewById(R.id.title);
		mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
		mShareButton = (ImageView) findViewById(R.id.share_button);
		
		Intent launchIntent = getIntent();
		Bundle extras = launchIntent.getExtras();
		if (extras != null) {
			mType = extras.getInt("EAT");
			if (mType == ACTION_RETWEET)
				mTitle.setText("Retweet");
			else if (mType == ACTION_REPLY)
				mTitle.setText("Reply");
			else if (mType == ACTION_TWEET)
				mTitle.setText("Status Update");
			
			TextView post_edit=(TextView) findViewById(R.id.post_edit);
			post_edit.addTextChangedListener(this);
			
			// Prefilled text is placed with the cursor after its last character, so typing appends
			// to it.
			String text = extras.getString("ED");
			if (text != null && text.equals("") == false) {
				post_edit.setText(text);
				refreshCount();
	        	Editable etext = post_edit.getEditableText();
	        	int position = etext.length();
	        	Selection.setSelection(etext, position);
			}
            // The soft keyboard is requested only when the activity was started with extras.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		}
		
		mShareButton.setOnClickListener(mShareOnClickListener);
	}
	
	View.OnClickListener mShareOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// The progress bar replaces the share button first; the empty-text, exception and
			// callback paths each switch it back.
			showProgressBar(true);
			try {
				TextView post_edit=(TextView) findViewById(R.id.post_edit);
				String message = String.valueOf(post_edit.getText());
				
				// An empty message sends nothing; the field shakes and the share button returns at
				// once.
				if (message.equals("") == false) {
					AsyncTwitterRunner mAsyncRunner = new AsyncTwitterRunner(Utility.getTwitterInstance(mContext));
					List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		            nvps.add(new BasicNameValuePair("status", message));
					// StatusRequestListener finishes the activity once the server responds
					mAsyncRunner.request("statuses/update.json", new Bundle(), nvps, "POST", new StatusRequestListener(), true);
				}
				else {
					showProgressBar(false);
					Animation shake = AnimationUtils.loadAnimation(mContext, R.anim.shake);
			        post_edit.startAnimation(shake);
				}
			}
			catch (Exception e) {
				UIUtils.showError(mContext, null, e.getMessage());
				showProgressBar(false);
			}
		}
	};

	@Override
	public void afterTextChanged(Editable s) {}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		refreshCount();
	}
	
	private void refreshCount() {
		// The count is the field's character length: 12 characters on a reply gives "Reply - 12",
		// and empty text leaves "Reply " with a trailing space.
		int count = ((TextView) findViewById(R.id.post_edit)).length();
		String countStr = "";
		if (count > 0)
			countStr = "- " + count;
		
		if (mType == ACTION_RETWEET)
			mTitle.setText("Retweet " + countStr);
		else if (mType == ACTION_REPLY)
			mTitle.setText("Reply " + countStr);
		else if (mType == ACTION_TWEET)
			mTitle.setText("Status Update " + countStr);		
	}
	
	/**
	 * Callbacks may arrive on the runner's thread, which is why they change views only through
	 * showProgressBar's runOnUiThread.
	 */
	private class StatusRequestListener extends BaseRequestListener {
		public void onComplete(final String response, final Object state) {
			showProgressBar(false);
			
			// Failure is detected by a prefix check on the raw body: a body beginning with
			// {"errors" is shown as an error, and any other body counts as success.
			if (response.startsWith("{\"errors\"")) {
				UIUtils.showError(mContext, null, response);
			}
			else {
				finish(); //-- Finish only when success.
			}
		}
		public void onException(Exception e, final Object state) {
			UIUtils.showError(mContext, null, e.getMessage());
			showProgressBar(false);
		}
	}
	
	/**
	 * Posts to the UI thread so it can be called from request callbacks; the progress bar and
	 * share button always get opposite visibility.
	 */
	private void showProgressBar(boolean show) {
	    runOnUiThread(new Runnable() {
	        public void run() {
				mProgressBar.setVisibility(show ? View.VISIBLE : View.GONE);
				mShareButton.setVisibility(show ? View.GONE : View.VISIBLE);
	        }
	    });
	}

}
