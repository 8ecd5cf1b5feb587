/*
 * Sets up the preference screen for the timeline widget: it picks the timeline preference layout
 * and widget type, seeds a dialog checkbox and four font-colour values, and wires three buttons.
 * On click it opens the Facebook or Twitter account screen, then hands every click to the base
 * class.
 */
package com.evvilin.colorize.hd.TimeLine;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;

import com.evvilin.colorize.hd.Facebook.FacebookAccount;
import com.evvilin.colorize.hd.R;
import com.evvilin.colorize.hd.Twitter.TwitterAccount;
import com.evvilin.colorize.hd.WidgetType;
import com.evvilin.colorize.hd.ui.BaseConfigurationFragment;

public class ConfigurationFragment extends BaseConfigurationFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Both fields are assigned before super.onCreate, so keep them ahead of that call if the
		// base setup reads them.
		mPreferenceID = R.xml.preferences_timeline;
		mWidgetType = WidgetType.TIMELINE;
		super.onCreate(savedInstanceState);
		
		// Keyed under WidgetType.TWITTER rather than mWidgetType, with a default of false.
		initCheckBoxPreference("PREF_SHOW_DIALOG_%d", WidgetType.TWITTER, false);
		
		initIntPreference("PREF_NAME_FONT_COLOR_%d", mWidgetType, getResources().getColor(R.color.widget_item_name));
		initIntPreference("PREF_CONTENT_FONT_COLOR_%d", mWidgetType, getResources().getColor(R.color.widget_item_name));				
		initIntPreference("PREF_DATE_FONT_COLOR_%d", mWidgetType, getResources().getColor(R.color.widget_item_name));
		initIntPreference("PREF_LIKE_FONT_COLOR_%d", mWidgetType, getResources().getColor(R.color.widget_item_name));
		prepareBtn("FACEBOOK_LOGIN");
		prepareBtn("TWITER_LOGIN");
		prepareBtn("SAVE");
	}
	
	@Override
	public boolean onPreferenceClick(Preference preference) {
		String key = preference.getKey();
		if (key.equals("FACEBOOK_LOGIN")) {
			Intent configIntent = new Intent(mContext, FacebookAccount.class);			
			startActivity(configIntent);
		} else if (key.equals("TWITER_LOGIN")) {
			Intent configIntent = new Intent(mContext, TwitterAccount.class);
			startActivity(configIntent);
		}
		return super.onPreferenceClick(preference);
	}
	
}
