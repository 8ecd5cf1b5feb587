/*
 * Shows whether a Facebook session is valid and lets the same button sign in or out. Signing in
 * opens an active session with read permissions. When the session reaches OPENED, mCallback syncs
 * new data and resets every related widget type. Signing out closes the session, clears its token
 * and the stored session, broadcasts a refresh and resets the same widgets. onActivityResult hands
 * the login result back to the active session, and updateView keeps the text in step after each
 * change.
 */
package com.evvilin.colorize.hd.Facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evvilin.colorize.hd.R;
import com.evvilin.colorize.hd.WidgetType;
import com.evvilin.colorize.hd.sync.BroadcastReceiver;
import com.evvilin.core.Facebook.SessionStore;
import com.evvilin.core.Facebook.Utility;
import com.evvilin.core.Settings;
import com.evvilin.core.util.Utils;
import com.facebook.Session;
import com.facebook.SessionState;

/**
 * Facebook sign in and sign out.
 */
public class FacebookAccount extends Activity {
	private TextView mStatus;
	private Button mSignButton;

	/**
	 * Called on every session state change; only OPENED starts a sync, but the view is updated
	 * each time, so a closed or failed session also changes the labels.
	 */
	private final Session.StatusCallback mCallback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			if (state == SessionState.OPENED) {
				FacebookDataProvider.syncNewData(getApplicationContext());
				for (WidgetType type : Settings.getRelatedWidgetType(WidgetType.FACEBOOK))
					Utils.resetWidget(getApplicationContext(), type);
			}
			updateView();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.facebook_login);
		setTitle(R.string.facebook_account);

		mStatus = (TextView) findViewById(R.id.login_status_message);
		mSignButton = (Button) findViewById(R.id.sign_in_button);
		mSignButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Utility.isSessionValid(FacebookAccount.this)) {
					// Sign-out clears both the SDK's token and the app's own SessionStore, so
					// neither still holds a session afterwards.
					Utility.getFacebookSession(FacebookAccount.this).closeAndClearTokenInformation();
					SessionStore.clear(FacebookAccount.this);
					BroadcastReceiver.sendRefreshWidgetBroadcast(getApplicationContext(), WidgetType.FACEBOOK);
					for (WidgetType type : Settings.getRelatedWidgetType(WidgetType.FACEBOOK))
						Utils.resetWidget(getApplicationContext(), type);
					updateView();
				} else {
					// Passing true allows the SDK to show its login UI; the outcome arrives
					// through mCallback.
					Session.openActiveSession(FacebookAccount.this, true, Utility.READ_PERMISSIONS, mCallback);
				}
			}
		});
		updateView();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Session session = Session.getActiveSession();
		// The SDK completes a login from this activity result, which in turn fires mCallback.
		if (session != null)
			session.onActivityResult(this, requestCode, resultCode, data);
	}

	private void updateView() {
		boolean signedIn = Utility.isSessionValid(this);
		mStatus.setText(signedIn ? R.string.already_signedin : R.string.facebook_sign_in);
		mSignButton.setText(signedIn ? R.string.action_sign_out : R.string.action_sign_in);
	}
}
