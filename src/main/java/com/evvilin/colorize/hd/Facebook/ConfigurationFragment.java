/*
 * Sets up the Facebook widget's settings screen. It picks the preference XML and widget type, runs
 * the base setup, fills in default colours for names, content, dates and likes, and prepares the
 * login and save buttons. A tap on the login entry opens the Facebook account screen.
 */
package com.evvilin.colorize.hd.Facebook;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;

import com.evvilin.colorize.hd.R;
import com.evvilin.colorize.hd.WidgetType;
import com.evvilin.colorize.hd.ui.BaseConfigurationFragment;

public class ConfigurationFragment extends BaseConfigurationFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		mPreferenceID = R.xml.preferences_facebook;
		mWidgetType = WidgetType.FACEBOOK;
		super.onCreate(savedInstanceState);

		initIntPreference("PREF_NAME_FONT_COLOR_%d", mWidgetType, getResources().getColor(R.color.widget_item_name));
		initIntPreference("PREF_CONTENT_FONT_COLOR_%d", mWidgetType, getResources().getColor(R.color.widget_content));
		initIntPreference("PREF_DATE_FONT_COLOR_%d", mWidgetType, getResources().getColor(R.color.post_date_color));
		initIntPreference("PREF_LIKE_FONT_COLOR_%d", mWidgetType, getResources().getColor(R.color.dark_blue));
		prepareBtn("FACEBOOK_LOGIN");
		prepareBtn("SAVE");
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		// The account screen opens only for the login entry, and every click, including that one,
		// is still passed to the base handler.
		if (preference.getKey().equals("FACEBOOK_LOGIN")) {
			startActivity(new Intent(mContext, FacebookAccount.class));
		}
		return super.onPreferenceClick(preference);
	}
}
