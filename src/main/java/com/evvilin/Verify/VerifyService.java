/*
 * Decides whether the paid features are unlocked by checking a stored unlocked flag together with
 * a stored account payload, and writes or clears that pair of preferences. The payload is taken
 * from the device's Gmail account, so an unlock is tied to the account that was active when it was
 * saved. Server checks go through LicenceServer with the payload or a given email, a mode and a
 * device id.
 */
package com.evvilin.Verify;

import android.content.Context;

import com.evvilin.core.AccountUtils;
import com.evvilin.core.Preferences;

public class VerifyService {

	public static boolean IsPro(Context context) {
		return IsProVersion(context);
	}

	public static boolean IsProVersion(Context context) {
		// Both conditions must hold: the flag is set and the payload saved at unlock time equals
		// the current one, so a change of account turns the paid features off while the flag stays
		// set.
		return Preferences.getBoolean(context, Preferences.Key.VERIFY_UNLOCKED, false)
				&& getAccountPayLoad(context).equals(Preferences.getString(context, Preferences.Key.VERIFY_GOOGLEPLAY_UNLOCKED_PAYLOAD, null));
	}

	public static String getIAPKey() {
		return "";
	}

	public static boolean UnlockByLiceseKey(Context context) {
		return IsProVersion(context);
	}

	public static boolean VerifyFromAccount(Context context, String mode) {
		return LicenceServer.verify(getAccountPayLoad(context), mode, AccountUtils.getDeviceId(context));
	}

	public static boolean Verify(Context context, String email, String mode, String deviceId) {
		return LicenceServer.verify(email, mode, deviceId);
	}

	public static void unLockGooglePayVersion(Context context, boolean unlock) {
		if (unlock) {
			// The payload is written before the flag, and both are cleared together on relock, so
			// IsProVersion never sees the flag without a payload to compare.
			Preferences.setPref(context, Preferences.Key.VERIFY_GOOGLEPLAY_UNLOCKED_PAYLOAD, getAccountPayLoad(context));
			Preferences.setPref(context, Preferences.Key.VERIFY_UNLOCKED, true);
		} else {
			Preferences.clearPref(context, Preferences.Key.VERIFY_GOOGLEPLAY_UNLOCKED_PAYLOAD);
			Preferences.clearPref(context, Preferences.Key.VERIFY_UNLOCKED);
		}
	}

	public static String getAccountPayLoad(Context context) {
		// When no Gmail account is present the payload is a fixed constant rather than an email,
		// and getAccountEmail is not called.
		return AccountUtils.getGmailAccounts(context).length == 0 ? "" : AccountUtils.getAccountEmail(context);
	}
}
