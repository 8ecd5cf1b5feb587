/*
 * Reads device and account identity: a device id from telephony with a fallback to the settings
 * ANDROID_ID, and the names of the Google accounts on the device, from which getAccountEmail picks
 * one and prefers a gmail.com address.
 */
package com.evvilin.core;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.ArrayList;

public class AccountUtils {

	public static String getDeviceId(Context context){
		String DeviceId="";
		try {
			final TelephonyManager mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			
			// A null telephony id falls back to ANDROID_ID; any exception, such as a
			// SecurityException when the phone-state permission is missing, leaves the empty
			// string as the result.
			if(mTelephonyMgr.getDeviceId()==null){
				DeviceId=android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
			}
			else 
				DeviceId=mTelephonyMgr.getDeviceId();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return DeviceId;
	}
	public static String getAccountEmail(Context context)
	{
		String[] accounts=getGmailAccounts(context);
		for(String account:accounts)
		{
			if(account.toLowerCase().endsWith("gmail.com"))
			return account;
		}
		// Callers need at least one Google account, because with none the array is empty and this
		// index throws.
		return accounts[0];
	}
	public static String[] getGmailAccounts(Context context)
	 {
	  ArrayList<String> accountsInfo = new ArrayList<String>();
	  Account[] accounts = AccountManager.get(context).getAccounts();
	  
	  for (Account account:accounts)	 
	  {     
	   String email = account.name;     
	   String type = account.type;     
	   // Only accounts of type com.google are kept, in the order AccountManager returns them.
	   if (type.equals("com.google"))   
	   {            
	    accountsInfo.add(email);    
	   }
	  }

	  String[] result = new String[accountsInfo.size()];
	  accountsInfo.toArray(result);
	  return result;
	 }
	
}
