/*
 * Finds the device's Google accounts and fetches an auth token for one of them through the system
 * AccountManager; getGmailAccounts supplies the accounts that getAuthToken takes.
 */
package com.evvilin.core.Google;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.io.IOException;
import java.util.ArrayList;

public class GoogleAPI {

	/**
	 * Returns an array sized exactly to the matches, so a device with no account of type
	 * com.google yields an empty array, not null.
	 */
	public static Account[] getGmailAccounts(Context context) {
		ArrayList<Account> accountsInfo = new ArrayList<Account>();
		Account[] accounts = AccountManager.get(context).getAccounts();

		// Keep only Google accounts
		for (Account account : accounts) {
			if (account.type.equals("com.google")) {
				accountsInfo.add(account);
			}
		}

		Account[] gmails = new Account[accountsInfo.size()];
		accountsInfo.toArray(gmails);

		return gmails;
	}

	public static String getAuthToken(Activity activity, Account account,
			String authProvider) {

		String token = null;
		final AccountManager manager = AccountManager.get(activity
				.getApplicationContext());
		final AccountManagerFuture<Bundle> future = manager.getAuthToken(
				account, authProvider, null, activity, null, null);
		try {
			// getResult blocks until the authenticator answers, or until the user finishes any
			// prompt shown through the given activity; cancellation, authenticator errors and IO
			// errors all leave token null.
			final Bundle bundle = future.getResult();
			token = bundle.get(AccountManager.KEY_AUTHTOKEN).toString();
		} catch (OperationCanceledException e) {
			// Get auth token request was cancelled
		} catch (AuthenticatorException e) {
			// Error communicating with authenticator
		} catch (IOException e) {
			// IO error communicating with authenticator
		}

		return token;
	}
}
