/*
 * Status-update screen: the share button posts the typed text to "me/feed" through
 * FacebookRequest, and a progress bar takes the button's place while the request runs. On success
 * the screen closes. On error it stays open and shows the error, so the user can try again. An
 * empty message is not sent; the text field shakes instead.
 */
package com.evvilin.colorize.hd.Facebook;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.Request;
import com.facebook.Response;
import com.evvilin.colorize.hd.R;
import com.evvilin.core.Facebook.FacebookRequest;
import com.evvilin.core.Facebook.Utility;
import com.evvilin.core.util.UIUtils;

public class FacebookPost extends FragmentActivity {
	/**
	 * Intent action that FacebookStackWidgetProvider uses to open this screen.
	 */
	public static final String ACTION = "com.evvilin.wizz.FacebookPost";
	static final String TAG = "FacebookPost"; 
	
	private Context mContext;
	private ProgressBar mProgressBar;
	private ImageView mShareButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.facebook_post);

		mContext = getApplicationContext();

		mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
		mShareButton = (ImageView) findViewById(R.id.share_button);
		
		setTitle("Status Update");

		mShareButton.setOnClickListener(mShareOnClickListener);
		if (!Utility.checkValidSession(mContext))
		{
		}
	}
	
	View.OnClickListener mShareOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			showProgressBar(true);
			TextView post_edit = (TextView) findViewById(R.id.post_edit);
			String message = String.valueOf(post_edit.getText());
			
			// Only the exact empty string is rejected; a message of one space is sent.
			if (!message.equals(""))
			{
				Bundle parameters = new Bundle();
				parameters.putString("message", message);
	
				Request request = FacebookRequest.newPostRequest(Utility.getFacebookSession(mContext), "me/feed", parameters,
					new FacebookRequest.PostCallback() {
	
						@Override
						public void onCompleted(Response response) {
							showProgressBar(false);

							finish();
						}
						
						@Override
						public void onError(Response response) {
							showProgressBar(false);

							// The activity stays open after an error, with the typed text kept.
							UIUtils.showError(mContext, null, response);
						}
				});

				Request.executeBatchAsync(request);
			}
			else
			{
				showProgressBar(false);
	
				Animation shake = AnimationUtils.loadAnimation(mContext, R.anim.shake);
				post_edit.startAnimation(shake);
			}
		}
	};
	
	private void showProgressBar(final boolean show)
	{
		// Posted to the UI thread so the same helper works from the click handler and from the
		// request callbacks; runOnUiThread runs at once when already on that thread.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
		        mProgressBar.setVisibility(show ? View.VISIBLE : View.GONE);
		        // Hiding the share button while the bar shows keeps a second post from being
		        // started mid-request.
		        mShareButton.setVisibility(show ? View.GONE : View.VISIBLE);
			}
		});
	}
}
