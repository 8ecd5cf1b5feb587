/*
 * Sets up the calendar widget's settings screen. It picks the preference XML and widget type, runs
 * the base setup, marks the options that need the paid features, fills in default colours from
 * resources, and prepares the save button.
 */
package com.evvilin.colorize.hd.Calendar;

import android.os.Bundle;

import com.evvilin.colorize.hd.R;
import com.evvilin.colorize.hd.WidgetType;
import com.evvilin.colorize.hd.ui.BaseConfigurationFragment;

public class ConfigurationFragment extends BaseConfigurationFragment {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		mPreferenceID = R.xml.preferences_calendar;
		mWidgetType = WidgetType.CALENDAR;
		super.onCreate(savedInstanceState);
		checkPreferenceForPro("PREF_TODAY_TOMORROW");
		checkPreferenceForPro("PREF_COMPACT_MODE");
		checkPreferenceForPro("PREF_INCLUDE_EMPTY_DAY");
		checkPreferenceForPro("HIDE_ALL_DAY");
		// The %d in each key pattern takes the widget type, so every widget type keeps its own
		// colour settings.
		initIntPreference("PREF_CONTENT_FONT_COLOR_%d", mWidgetType, getResources().getColor(R.color.widget_event));
		initIntPreference("PREF_DATE_FONT_COLOR_%d", mWidgetType, getResources().getColor(R.color.widget_date));
		initIntPreference("PREF_DAY_FONT_COLOR_%d", mWidgetType, getResources().getColor(R.color.widget_day_header));
		initIntPreference("PREF_CONTENT_HEADER_BG_COLOR_%d", mWidgetType, getResources().getColor(R.color.widget_content_header_bg));
		// The key is formatted by hand with the type's ordinal, matching the pattern given to
		// initIntPreference just above; if the ordinal were 3, the key would end in _3.
		checkPreferenceForPro(String.format("PREF_CONTENT_HEADER_BG_COLOR_%d", mWidgetType.ordinal()));
		prepareBtn("SAVE");
	}
}
