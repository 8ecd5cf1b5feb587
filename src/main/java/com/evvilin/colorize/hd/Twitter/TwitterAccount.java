/*
 * Signs the user in to Twitter with OAuth inside an embedded WebView, or signs out. signIn fetches
 * the authorize URL on a worker thread and loads it in the WebView. When the page navigates to
 * CALLBACK_URL, the verifier is taken from the URL and exchanged for an access token on another
 * thread, and related widgets are reset. Worker threads reach the views only through
 * runOnUiThread, via showResult. updateView restores the saved session before reading whether it
 * is valid.
 */
package com.evvilin.colorize.hd.Twitter;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.evvilin.colorize.hd.R;
import com.evvilin.colorize.hd.WidgetType;
import com.evvilin.core.Settings;
import com.evvilin.core.Twitter.Twitter;
import com.evvilin.core.Twitter.Utility;
import com.evvilin.core.util.Utils;

public class TwitterAccount extends Activity {

	/**
	 * Given to getAuthorizeUrl and matched by prefix in shouldOverrideUrlLoading, so the two must
	 * stay identical.
	 */
	public static final String CALLBACK_URL = "colorizehd://twitter";

	private Twitter mTwitter;
	private TextView mStatusMessage;
	private Button mSignInButton;
	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_twitter_account);
		setTitle(R.string.twitter_account);

		mTwitter = Utility.getTwitterInstance(this);
		mStatusMessage = (TextView) findViewById(R.id.login_status_message);
		mSignInButton = (Button) findViewById(R.id.sign_in_button);
		mWebView = (WebView) findViewById(R.id.webkitWebView);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Any URL not under the callback prefix loads in the WebView as normal.
				if (!url.startsWith(CALLBACK_URL)) return false;
				mWebView.setVisibility(View.GONE);
				// The verifier comes from the oauth_verifier query parameter of the callback URL.
				final String verifier = Uri.parse(url).getQueryParameter("oauth_verifier");
				// The token exchange needs the network, so it runs off the UI thread; either
				// outcome is reported through showResult.
				new Thread() {
					@Override public void run() {
						try {
							mTwitter.getAccessToken(getApplicationContext(), verifier);
							for (WidgetType type : Settings.getRelatedWidgetType(WidgetType.TWITTER))
								Utils.resetWidget(getApplicationContext(), type);
							showResult(R.string.success_signin);
						} catch (Exception e) {
							showResult(R.string.error_signin);
						}
					}
				}.start();
				// Returning true stops the WebView from trying to load the callback URL itself.
				return true;
			}
		});
		mSignInButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mTwitter.isSessionValid()) {
					mTwitter.logout(getApplicationContext());
					for (WidgetType type : Settings.getRelatedWidgetType(WidgetType.TWITTER))
						Utils.resetWidget(getApplicationContext(), type);
					updateView();
				} else {
					signIn();
				}
			}
		});
		updateView();
	}

	private void signIn() {
		mStatusMessage.setText(R.string.login_progress_signing_in);
		// The button stays hidden while signing in; updateView, which showResult also calls, makes
		// it visible again.
		mSignInButton.setVisibility(View.GONE);
		new Thread() {
			@Override public void run() {
				try {
					final String url = mTwitter.getAuthorizeUrl(CALLBACK_URL);
					// The WebView may only be touched on the UI thread, so the URL is loaded there
					// after the worker thread fetches it.
					runOnUiThread(new Runnable() {
						public void run() {
							mWebView.setVisibility(View.VISIBLE);
							mWebView.loadUrl(url);
						}
					});
				} catch (Exception e) {
					showResult(R.string.error_signin);
				}
			}
		}.start();
	}

	private void showResult(final int messageId) {
		runOnUiThread(new Runnable() {
			public void run() {
				updateView();
				mStatusMessage.setText(messageId);
			}
		});
	}

	private void updateView() {
		// Restoring first means a token saved or cleared by getAccessToken or logout shows up in
		// the labels.
		mTwitter.restore(getApplicationContext());
		boolean signedIn = mTwitter.isSessionValid();
		mStatusMessage.setText(signedIn ? R.string.already_signedin : R.string.twitter_sign_in);
		mSignInButton.setText(signedIn ? R.string.action_sign_out : R.string.action_sign_in);
		mSignInButton.setVisibility(View.VISIBLE);
	}
}
