package com.evvilin.core.Backup;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.evvilin.colorize.hd.Preferences;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Map;

public class PrefsBackup {
	public static void backup(Context context) {
		String themeData = "";
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		Map<String, ?> keys = sp.getAll();
		for(Map.Entry<String, ?> entry : keys.entrySet()) {
			// Entries with a null or empty value, or an empty key, are skipped. So is any key
			// whose upper-case form occurs anywhere in the comma-joined list, because indexOf
			// tests for a substring: key "sync" becomes "SYNC", which is found inside
			// "PREF_LAST_SYNC", so it is dropped too.
			if(entry.getValue() != null && !entry.getKey().equals("") && !entry.getValue().toString().equals("")  &&
					"PREF_LAST_SYNC,VERIFY_EXPIRED,RESETPOSITION,PAGGING,M,P,GOOGLE_AUTHKEY,CACHE_CLEAR_DATE,FB_LAST_SYNC,GETDATE,TWITTERUSERSECRET,PREF_LAST_SYNC,LOADING,VERIFY_UNLOCKED,TW_LAST_SYNC,TWITTERUSERKEY,GOOGLE_TOKEN,VERIFY_DATA,CLEAR_PRO_SETTING,CALENDAR_MONTH,EVENT_TIME,GOOGLE_USER_ID"
							.indexOf(entry.getKey().toUpperCase()) == -1 &&
					!entry.getKey().toUpperCase().startsWith("RESETPOSITION") &&
					!entry.getKey().toUpperCase().startsWith("LOADING") &&
					!entry.getKey().toUpperCase().endsWith("%d")){
				// Each entry starts with a newline, so the file begins with an empty line; restore
				// ignores it because it splits into fewer than three parts.
				themeData += "\n" + (entry.getValue() instanceof Long ? "L" : entry.getValue() instanceof String ? "S" : getPrefType(entry.getValue().toString())) + ":" + entry.getKey()+":"+entry.getValue().toString();
			}
		}
		try {
			File file = new File(Environment.getExternalStorageDirectory() + "/wizzwidget.backup");
			if (!file.exists())
				file.createNewFile();
			try (FileWriter fw = new FileWriter(file)) {
				fw.write(themeData);
			}
			Toast.makeText(context, "Application settings backed up successfully!", Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			Toast.makeText(context, "Application settings backup failed!", Toast.LENGTH_SHORT).show();
		}	
	}

	/**
	 * Any character outside "-0123456789" makes the value S, so "1.5" is kept as a string, while
	 * "42" or "-7" give I.
	 */
	private static String getPrefType(String pref){
		if(pref == "true" || pref == "false"){
			return "B";
		}else{
		for (int i=0; i<pref.length(); i++)
			if ("-0123456789".indexOf( pref.charAt(i)) == -1) 
			return "S";
			return "I";
		}

	}
	public static void restore(Context context) {
		String line;
		try{
			File file = new File(Environment.getExternalStorageDirectory() + "/wizzwidget.backup");
			// A missing file is created empty, so no line is read and the success toast still
			// shows.
			if (!file.exists())
				file.createNewFile();
			FileReader fr = new FileReader(file);
			BufferedReader br = new BufferedReader(fr);
			while ((line = br.readLine())!=null) {
				// The limit of 3 keeps any colons inside the value, so "S:url:a:b" yields key
				// "url" and value "a:b". Lines with an unknown type letter are skipped.
				String[] d = line.split(":", 3);
				if(d.length == 3){
					if (d[0].equals("S"))
						Preferences.setPref(context, d[1], d[2]);
					else if (d[0].equals("B"))
						Preferences.setPref(context, d[1], Boolean.valueOf(d[2]).booleanValue());
					else if (d[0].equals("I"))
						Preferences.setPref(context, d[1], Integer.valueOf(d[2]).intValue());
					else if (d[0].equals("L"))
						Preferences.setPref(context, d[1], Long.valueOf(d[2]).longValue());

				}
			}
			fr.close();
			Toast.makeText(context, "Application settings restored successfully!", Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			Toast.makeText(context, "Application settings restore failed!", Toast.LENGTH_SHORT).show();
		}
	}	
}
