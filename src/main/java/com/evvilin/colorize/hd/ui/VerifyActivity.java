package com.evvilin.colorize.hd.ui;

import android.accounts.Account;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.evvilin.Verify.VerifyService;
import com.evvilin.colorize.hd.R;
import com.evvilin.colorize.hd.WidgetType;
import com.evvilin.colorize.hd.sync.BroadcastReceiver;
import com.evvilin.core.AccountUtils;
import com.evvilin.core.Google.GoogleAPI;
import com.evvilin.core.billing.util.IabHelper;
import com.evvilin.core.billing.util.IabResult;
import com.evvilin.core.billing.util.Inventory;
import com.evvilin.core.billing.util.Purchase;
import com.evvilin.core.util.Utils;

/**
 * Unlocks the Pro version in one of two ways: account verification from the activate button, or an
 * in-app purchase of SKU_PREMIUM.
 */
public class VerifyActivity extends Activity {

	static final String TAG = "VerifyActivity";

	// Graphics
	private Button mActivateButton;
	// UI references.
	private View mActivateFormView;
	private View mActivateStatusView;
	private View mActivateStatusProgressbarView;
	private TextView mActivateStatusMessageView;

	private Context mContext;

	private ActivateAsyncTask mActivateAsyncTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getApplicationContext();

		setContentView(R.layout.verify);
 
		mActivateStatusProgressbarView = findViewById(R.id.activate_status_progressbar);
		mActivateFormView = findViewById(R.id.activate_form);
		mActivateStatusView = findViewById(R.id.activate_status);
		mActivateStatusMessageView = (TextView) findViewById(R.id.activate_status_message);
		mActivateButton = (Button) findViewById(R.id.activate_button);

 		Account[] gmailAccounts = GoogleAPI.getGmailAccounts(mContext);
 		String accounts = "";
 		for (Account acc : gmailAccounts) {
 			accounts += acc.name + "|";
 		}
 		
		// Capitalize and drop the trailing separator
		if (accounts.length() > 0) {
			// Capitalizes the first letter and removes the last "|". For example, "abc|def|"
			// becomes "Abc|def". With no accounts the text stays empty.
			accounts = accounts.substring(0,1).toUpperCase() + accounts.substring(1, accounts.length() - 1);
		}

		((TextView) findViewById(R.id.googleaccount_text)).setText(accounts);

		findViewById(R.id.activate_button).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mActivateAsyncTask = null;
						showProgress(true);

						mActivateAsyncTask = new ActivateAsyncTask();
						// params[0] is the key "AUTOUNLOCK" used by every verification call in
						// doInBackground.
						mActivateAsyncTask.execute("AUTOUNLOCK",
								this);
					}
				});

		// Check if this is a Pro version
		if (VerifyService.IsProVersion(mContext)) {
			// false means no widgets are reset. Billing is set up only when Pro is not yet
			// unlocked, and the progress view stays until the inventory query answers.
			showAlreadyActivatedStatus(false);
		} else {
			showProgress(true);
			setupIAP();
		}
	}

	private void setupIAP() {
		mHelper = new IabHelper(this, VerifyService.getIAPKey());

		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				if (!result.isSuccess()) {
					complain("Problem setting up in-app billing: " + result);
					return;
				}

				// Have we been disposed of in the meantime? If so, quit.
				if (mHelper == null)
					return;

				// IAB is fully set up. Now, let's get an inventory of stuff we
				// own.
				mHelper.queryInventoryAsync(mGotInventoryListener);
			}
		});
	}

	private void showAlreadyActivatedStatus(boolean justSignedIn) {
		// After a fresh unlock, every listed widget type is reset and sent a refresh broadcast so
		// it redraws in the Pro state.
		if (justSignedIn) {
			for (WidgetType widgetType : new WidgetType[]{WidgetType.AGENDA, WidgetType.CALENDAR, WidgetType.FACEBOOK, WidgetType.TIMELINE, WidgetType.TWITTER, WidgetType.GOOGLEREADER, WidgetType.CALENDAR_MONTH}) {
				Utils.resetWidget(mContext, widgetType);
				BroadcastReceiver.sendRefreshWidgetBroadcast(mContext, widgetType);
			}
		}
		mActivateStatusProgressbarView.setVisibility(View.GONE);
		mActivateStatusMessageView.setVisibility(View.VISIBLE);
		mActivateStatusView.setVisibility(View.VISIBLE);
		mActivateButton.setVisibility(View.GONE);
		mActivateFormView.setVisibility(View.GONE);
		mActivateStatusMessageView
				.setText(Html
						.fromHtml("Pro Version License is <font color=green>Activated</font>"));

	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	private void showProgress(final boolean show) {
		boolean supported = false;
		mActivateStatusProgressbarView.setVisibility(View.VISIBLE);
		mActivateStatusMessageView.setVisibility(View.GONE);
		mActivateFormView.setVisibility(View.GONE);
		mActivateButton.setVisibility(View.GONE);
		try {
			// On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which
			// allow
			// for very easy animations. If available, use these APIs to fade-in
			// the progress spinner.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
				int shortAnimTime = getResources().getInteger(
						android.R.integer.config_shortAnimTime);
				mActivateStatusView.setVisibility(View.VISIBLE);
				mActivateStatusView
						.animate()
						.setDuration(shortAnimTime)
						.alpha(show ? 1 : 0)
						.setListener(new AnimatorListenerAdapter() {
							@Override
							public void onAnimationEnd(Animator animation) {
								mActivateStatusView
										.setVisibility(show ? View.VISIBLE
												: View.GONE);
							}
						});

				// Both views are made visible before the fades start. Their final visibility is
				// set only in onAnimationEnd.
				mActivateFormView.setVisibility(View.VISIBLE);
				mActivateButton.setVisibility(View.VISIBLE);
				mActivateFormView
						.animate()
						.setDuration(shortAnimTime)
						.alpha(show ? 0 : 1)
						.setListener(new AnimatorListenerAdapter() {
							@Override
							public void onAnimationEnd(Animator animation) {

								mActivateButton
										.setVisibility(show ? View.GONE
												: View.VISIBLE);
								mActivateFormView.setVisibility(show ? View.GONE
										: View.VISIBLE);
							}
						});
				supported = true;
			}
		} catch (Exception e) {
		}

		if (!supported) {
			// The ViewPropertyAnimator APIs are not available, so simply show
			// and hide the relevant UI components.
			mActivateStatusView.setVisibility(show ? View.VISIBLE : View.GONE);
			mActivateFormView.setVisibility(show ? View.GONE : View.VISIBLE);
			mActivateButton.setVisibility(show ? View.GONE : View.VISIBLE);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Intent intent = new Intent();

		// Any pause finishes the screen. The result is RESULT_OK only if Pro is unlocked at that
		// moment.
		if (VerifyService.IsProVersion(mContext)) {
			setResult(RESULT_OK, intent);
		} else {
			setResult(RESULT_CANCELED, intent);
		}
		finish();
	}

	private class ActivateAsyncTask extends AsyncTask<Object, Boolean, Boolean> {

		@Override
		protected void onCancelled() {
			mActivateAsyncTask = null;
			showProgress(false);
		}

		@Override
		protected Boolean doInBackground(Object... params) {

			Account[] gmailAccounts = GoogleAPI.getGmailAccounts(mContext);

			// Each account is tried in turn and the first success returns true. With no accounts
			// nothing is checked and the result is false.
			for (Account acc : gmailAccounts) {
				// Check if we already verified
				if (VerifyService.UnlockByLiceseKey(mContext)) {
					return true;
				}
				
				// Check if we already verified
				if (VerifyService.VerifyFromAccount(mContext, (String)params[0])) {
					return true;
				}

				// Else we need to verify
				if (VerifyService.Verify(mContext, acc.name.replace("googlemail", "gmail"),
						(String)params[0], AccountUtils.getDeviceId(mContext))) {
					return true;
				}
			}
			
			return false;
		}

		@Override
		protected void onPostExecute(Boolean success) {
			// Clearing the reference lets the next click start a new task.
			mActivateAsyncTask = null;

			if (success) {
				showAlreadyActivatedStatus(true);
			} else {
				Toast.makeText(mContext,
						getString(R.string.activate_fail),
						Toast.LENGTH_LONG).show();
				showProgress(false);
			}

			super.onPostExecute(success);
		}
	}

	// The helper object
	IabHelper mHelper;

	// (arbitrary) request code for the purchase flow
	static final int RC_REQUEST = 10001;

	static final String SKU_PREMIUM = "wizz_widget_license";

	// Does the user have the premium upgrade?
	boolean mIsPremium = false;

	// Listener that's called when we finish querying the items and subscriptions
	// we own
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result,
				Inventory inventory) {
			if (mHelper == null)
				return;

			// Is it a failure?
			if (result.isFailure()) {
				complain("Failed to query inventory: " + result);
				return;
			}

			/* Check for items we own. Notice that for each purchase, we check the developer payload to see if it's correct! See
			 * verifyDeveloperPayload().
			 */

			// Do we have the premium upgrade?
			Purchase premiumPurchase = inventory.getPurchase(SKU_PREMIUM);
			// Premium requires both an owned purchase and a payload matching the account payload.
			mIsPremium = ((premiumPurchase != null) && verifyDeveloperPayload(premiumPurchase));

			// First Check for full ver
			if (mIsPremium) {
				VerifyService.unLockGooglePayVersion(mContext,true);
				showAlreadyActivatedStatus(true);
			} else {
				showProgress(false);
				// Records the locked state when no valid premium purchase is found.
				VerifyService.unLockGooglePayVersion(mContext,false);
			}

		}
	};

	// Callback for when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			if (mHelper == null)
				return;

			if (result.isFailure()) {
				// Item had already been bought?
				if (result.getMessage().toUpperCase()
						.indexOf("ITEM ALREADY OWNED") != -1
						|| result.getMessage().toUpperCase()
								.indexOf("ALREADY PURCHASED") != -1) {
					// Look up the owned purchase so it goes through the same checks
					mHelper.queryInventoryAsync(mGotInventoryListener);
				} else {
					complain("Error purchasing: " + result);
					showProgress(false);
				}
				return;
			}
			if (!verifyDeveloperPayload(purchase)) {
				complain("Error purchasing. Authenticity verification failed.");
				showProgress(false);
				VerifyService.unLockGooglePayVersion(mContext,false);
				return;
			}

			// Now lets check if its the purpose of the unlock
			if (purchase.getSku().equals(SKU_PREMIUM)) {
				mIsPremium = true;
				showAlreadyActivatedStatus(true);
				VerifyService.unLockGooglePayVersion(mContext,true);
			}
		}

	};

	public void onUpgradeAppButtonClicked(View arg0) {
		showProgress(true);
		String payload = VerifyService.getAccountPayLoad(mContext);

		// RC_REQUEST marks the purchase result that onActivityResult forwards to mHelper.
		mHelper.launchPurchaseFlow(this, SKU_PREMIUM, RC_REQUEST,
				mPurchaseFinishedListener, payload);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Pass on the activity result to the helper for handling
		if (mHelper != null && !mHelper.handleActivityResult(requestCode, resultCode, data)) {
			// not handled, so handle it ourselves
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/** Verifies the developer payload of a purchase. */
	boolean verifyDeveloperPayload(Purchase p) {
		String payload = p.getDeveloperPayload();

		// The payload must equal the account payload exactly; any other value counts as
		// unverified.
		if (payload.equals(VerifyService.getAccountPayLoad(mContext))) {
			return true;
		}

		return false;
	}

	// We're being destroyed. It's important to dispose of the helper here!
	@Override
	public void onDestroy() {
		super.onDestroy();

		// very important:
		if (mHelper != null) {
			mHelper.dispose();
			// Setting mHelper to null makes pending billing listeners return without acting.
			mHelper = null;
		}
	}

	// Shows an error.
	void complain(String message) {
		alert("Error: " + message);
	}

	void alert(String message) {
		AlertDialog.Builder bld = new AlertDialog.Builder(this);
		bld.setMessage(message);
		bld.setNeutralButton("OK", null);
		Log.d(TAG, "Showing alert dialog: " + message);
		bld.create().show();
	}
}
