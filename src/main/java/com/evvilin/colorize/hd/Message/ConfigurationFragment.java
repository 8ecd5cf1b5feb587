/*
 * Sets up the message widget's settings screen. The preference xml and widget type must be
 * assigned before the base onCreate runs. After that, two options are handed to
 * checkPreferenceForPro, the name, content and date colour preferences get their resource
 * defaults, and the save button is prepared.
 */
package com.evvilin.colorize.hd.Message;

import android.os.Bundle;

import com.evvilin.colorize.hd.R;
import com.evvilin.colorize.hd.WidgetType;
import com.evvilin.colorize.hd.ui.BaseConfigurationFragment;

public class ConfigurationFragment extends BaseConfigurationFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		mPreferenceID = R.xml.preferences_message;
		mWidgetType = WidgetType.MESSAGE;
		super.onCreate(savedInstanceState); // do anything before this
		checkPreferenceForPro("PREF_SMS_THREAD");
		checkPreferenceForPro("PREF_MESSAGE_UNREAD");
		initIntPreference("PREF_NAME_FONT_COLOR_%d", mWidgetType, getResources().getColor(R.color.widget_item_name));
		initIntPreference("PREF_CONTENT_FONT_COLOR_%d", mWidgetType, getResources().getColor(R.color.widget_event));
		initIntPreference("PREF_DATE_FONT_COLOR_%d", mWidgetType, getResources().getColor(R.color.widget_date));
		prepareBtn("SAVE");
	}
}
