// Stand-in for Google Play in-app billing (the helper VerifyActivity uses): set-up succeeds,
// the inventory holds only what a test marked purchased with setPurchasedForTest, and a purchase of
// anything not owned fails. Callbacks run on the main thread.
package com.evvilin.core.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class IabHelper {
	static final int BILLING_RESPONSE_RESULT_OK = 0;
	static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;

	private static final Map<String, String> sOwned = new HashMap<String, String>();

	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	/** Test-only: marks sku as bought with the given developer payload; a null payload removes it. */
	public static synchronized void setPurchasedForTest(String sku, String developerPayload) {
		if (developerPayload == null) {
			sOwned.remove(sku);
		} else {
			sOwned.put(sku, developerPayload);
		}
	}

	/**
	 * Context and key are ignored; the real helper keeps the key to check purchase signatures.
	 */
	public IabHelper(Context ctx, String base64PublicKey) {
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		mHandler.post(new Runnable() {
			public void run() {
				listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
			}
		});
	}

	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		final Inventory inv = new Inventory();
		synchronized (IabHelper.class) {
			for (Map.Entry<String, String> e : sOwned.entrySet()) {
				inv.addPurchase(new Purchase(e.getKey(), e.getValue()));
			}
		}
		final IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
		mHandler.post(new Runnable() {
			public void run() {
				listener.onQueryInventoryFinished(result, inv);
			}
		});
	}

	/**
	 * Unlike the real helper, no Play purchase flow starts, so every purchase fails.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, final OnIabPurchaseFinishedListener listener, String extraData) {
		final IabResult result;
		synchronized (IabHelper.class) {
			result = sOwned.containsKey(sku)
					? new IabResult(BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED, "Unable to buy item (Item Already Owned)")
					: new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Unable to buy item (Billing Unavailable)");
		}
		mHandler.post(new Runnable() {
			public void run() {
				listener.onIabPurchaseFinished(result, null);
			}
		});
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Always false, unlike the real helper, which handles its own request code and returns
		// true.
		return false;
	}

	public void dispose() {
		mHandler.removeCallbacksAndMessages(null);
	}
}
