/*
 * Base for activities whose content area holds one fragment from newFragment, and which answer
 * every dialog id with an indeterminate progress dialog that cannot be cancelled.
 */
package com.evvilin.colorize.hd.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.Bundle;

import com.evvilin.colorize.hd.R;

public abstract class BaseConfigurationActivity extends Activity {

	protected abstract Fragment newFragment();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only on first creation, because after recreation the fragment manager restores the
		// earlier fragment and a new replace would throw away its state.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction().replace(android.R.id.content, newFragment()).commit();
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage(getText(R.string.pref_clear_cache));
		dialog.setIndeterminate(true);
		dialog.setCancelable(false);
		return dialog;
	}
}
