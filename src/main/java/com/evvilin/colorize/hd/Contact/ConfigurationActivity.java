/*
 * Preference screen for the contact widget. onCreate loads the preference XML, fills the group
 * list and connects the SAVE item to this activity's click handler. The group list always offers
 * all contacts (value 0) and starred contacts (value -2), and when VerifyService.IsProVersion is
 * true it also lists each contacts-provider group by id. SetCurValue shows the chosen title as the
 * list's summary, and SAVE resets the widget, broadcasts a refresh and finishes with RESULT_OK.
 */
package com.evvilin.colorize.hd.Contact;

import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.provider.ContactsContract;

import com.evvilin.Verify.VerifyService;
import com.evvilin.colorize.hd.R;
import com.evvilin.colorize.hd.WidgetType;
import com.evvilin.colorize.hd.sync.BroadcastReceiver;
import com.evvilin.core.Settings;
import com.evvilin.core.util.Utils;

public class ConfigurationActivity extends PreferenceActivity implements Preference.OnPreferenceClickListener {
	protected Context mContext;

	@Override  
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Stored once here and used by the group query and by the save handler's reset and
		// broadcast.
		mContext = this.getApplicationContext()    ;

		addPreferencesFromResource(R.xml.preferences_contact);
		
		//ContactGroups
		prepareContactGroups();

		//Save Button
		prepareBtn("SAVE");

	}



	@Override
	public boolean onPreferenceClick(Preference preference) {

		String key = preference.getKey();

		//Save
		if (key.equals("SAVE")) {
			// The reset comes before the refresh broadcast, and the broadcast goes to the type
			// that Settings.getMainWidgetType returns for CONTACT.
			Utils.resetWidget(mContext, WidgetType.CONTACT);
			BroadcastReceiver.sendRefreshWidgetBroadcast(mContext, Settings.getMainWidgetType(WidgetType.CONTACT));

			Intent resultValue = new Intent();
			setResult(RESULT_OK, resultValue);
			finish();
		}
		// Returning false tells the preference framework the click was not handled, even after
		// SAVE has run.
		return false;
	}
	
	protected void prepareBtn(String button) {
		try{
			// Any exception is swallowed, including the one raised when findPreference finds no
			// such key and returns null, so a screen without this button still opens.
			findPreference(button).setOnPreferenceClickListener(this);
		}catch(Exception e){}
	}
	
	private void prepareContactGroups(){
		ListPreference selectGroup = (ListPreference) findPreference("PREF_GROUP_ID");
		Uri uri = ContactsContract.Groups.CONTENT_URI;
        String [] projection = {
                ContactsContract.Groups._ID,
                ContactsContract.Groups.TITLE,
        };
        if (VerifyService.IsProVersion(mContext)){
			Cursor orgCs;		
	        CursorLoader cursorLoader = new CursorLoader(mContext,uri, projection, null, null, null);
	        // loadInBackground is called directly, so the groups query runs synchronously on the
	        // calling thread during onCreate.
	        orgCs = cursorLoader.loadInBackground(); 
	        
	        // Two extra slots hold the fixed entries ahead of the groups; with 3 groups, both
	        // arrays get 5 entries, filled at indexes 0 to 4.
	        CharSequence [] Titles = new CharSequence[orgCs.getCount()+2];
	        CharSequence [] Values = new CharSequence[orgCs.getCount()+2];
	        int i = 0;
	        Titles[i] = getString(R.string.pref_all_contacts);
	        // 0 and -2 are the group ids that ContactDataProvider reads as all visible contacts
	        // and starred only.
	        Values[i++] = String.valueOf(0L);
	        Titles[i] = getString(R.string.pref_starred);
	        Values[i++] = String.valueOf(-2L);
	        
	        orgCs.moveToFirst();
	        while  (!orgCs.isAfterLast()) {
	        	
	        	// Group ids and titles share an index, so SetCurValue can map a chosen value back
	        	// to its title.
	        	Values[i] = orgCs.getString(orgCs.getColumnIndex(ContactsContract.Groups._ID));
	        	Titles[i++] = orgCs.getString(orgCs.getColumnIndex(ContactsContract.Groups.TITLE));
	            orgCs.moveToNext();
	        }
	        orgCs.close();
	        selectGroup.setOnPreferenceChangeListener(new SetCurValue(Titles, Values));
	        
	        selectGroup.setEntries(Titles);
	        selectGroup.setEntryValues(Values);
        } else {
        	CharSequence [] Titles = new CharSequence[2];
	        CharSequence [] Values = new CharSequence[2];
	        int i = 0;
	        Titles[i] = getString(R.string.pref_all_contacts);
	        Values[i++] = String.valueOf(0L);
	        Titles[i] = getString(R.string.pref_starred);
	        Values[i++] = String.valueOf(-2L);

	        selectGroup.setOnPreferenceChangeListener(new SetCurValue(Titles, Values));
	        
	        selectGroup.setEntries(Titles);
	        selectGroup.setEntryValues(Values);
        }
	}
	
	/**
	 * Turns a new preference value into its summary. For a list preference, it finds the value's
	 * index and uses the title at that index, so "-2" shows the starred title; if nothing matches,
	 * the summary becomes null. For an edit-text preference, the summary is the text itself.
	 * Returning true lets the new value be stored.
	 */
	private class SetCurValue implements Preference.OnPreferenceChangeListener {
    	private final CharSequence[] fValues;
        private final CharSequence[] fTitles;

        public SetCurValue(CharSequence[] Titles, CharSequence[] Values) {
            fValues = Values;
            fTitles = Titles;
        }

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
        	CharSequence curVal = null;
            if (preference instanceof ListPreference) {
	            for (int i = 0; i < fValues.length; i++) {
	                if(fValues[i].equals(newValue)) {
	                    curVal = fTitles[i];
	                    break;
	                }
	            }
            }else if (preference instanceof EditTextPreference) {
            	curVal = newValue.toString();
			}
            preference.setSummary(curVal);
            return true;
        }
    }
}
