/*
 * Sets up the month-calendar widget's preference screen. It assigns the widget type and preference
 * XML, runs the base class's onCreate, then seeds two checkbox preferences and four color
 * preferences from stored values or color-resource defaults. It finishes by calling
 * checkPreferenceForPro on the header background key and prepareBtn for SAVE.
 */
package com.evvilin.colorize.hd.CalendarMonth;

import android.os.Bundle;

import com.evvilin.colorize.hd.Preferences;
import com.evvilin.colorize.hd.R;
import com.evvilin.colorize.hd.WidgetType;
import com.evvilin.colorize.hd.ui.BaseConfigurationFragment;

public class ConfigurationFragment extends BaseConfigurationFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// These two fields are assigned before super.onCreate, so they are already set when the
		// base class's onCreate runs.
		mWidgetType = WidgetType.CALENDAR_MONTH;
		mPreferenceID = R.xml.preferences_calendar_month;
		
		super.onCreate(savedInstanceState);

		initCheckBoxPreference("PREF_TIME_FORMAT", Preferences.getTimeFormatVal(mContext),false);
		initCheckBoxPreference("PREF_TODAY_TOMORROW", Preferences.getShowTodayTomorrow(mContext),true );
		initIntPreference("PREF_CONTENT_FONT_COLOR_%d", mWidgetType, getResources().getColor(R.color.widget_event));
		initIntPreference("PREF_DATE_FONT_COLOR_%d", mWidgetType, getResources().getColor(R.color.widget_date));
		initIntPreference("PREF_DAY_FONT_COLOR_%d", mWidgetType, getResources().getColor(R.color.widget_day_header));
		initIntPreference("PREF_CONTENT_HEADER_BG_COLOR_%d", mWidgetType, getResources().getColor(R.color.widget_content_header_bg));
        // The key is built here by putting the widget type's enum ordinal in place of %d.
        checkPreferenceForPro(String.format("PREF_CONTENT_HEADER_BG_COLOR_%d", mWidgetType.ordinal()));
		
    	prepareBtn("SAVE");
	}

}
