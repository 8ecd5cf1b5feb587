/*
 * Settings screen for the calendar widget; the base activity shows the fragment that newFragment
 * returns.
 */
package com.evvilin.colorize.hd.Calendar;

import android.app.Fragment;

import com.evvilin.colorize.hd.ui.BaseConfigurationActivity;

public class ConfigurationActivity extends BaseConfigurationActivity {

	@Override
	protected Fragment newFragment() {
		return new ConfigurationFragment();
	}
}
