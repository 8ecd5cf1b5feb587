/*
 * Shows every installed application by label and icon in a list; tapping a row saves that app's
 * package name in preferences under the key from the launching intent's "ED" extra, returns it as
 * the "DATA" extra with RESULT_OK, and closes. onCreate reads the key, attaches the adapter, then
 * fills it once; getView depends on mPm set by loadApplications.
 */
package com.evvilin.colorize.hd.ui;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evvilin.colorize.hd.Preferences;
import com.evvilin.colorize.hd.R;

import java.util.List;

public class InstalledApplicationsActivity extends ListActivity {
	private String mPrefAppKey;
	private PackageManager mPm;
	private ApplicationAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_list);

		// getExtras() returns null when the intent carries no extras, so callers must always pass
		// "ED".
		mPrefAppKey = getIntent().getExtras().getString("ED");
		mAdapter = new ApplicationAdapter(this);
		setListAdapter(mAdapter);

		loadApplications();		
	}

	private void loadApplications() {
		// With auto-notify off, each add skips a list refresh; the single notifyDataSetChanged
		// below redraws once after all apps are added.
		mAdapter.setNotifyOnChange(false);
		mPm = getPackageManager();
		List<ApplicationInfo> appList = mPm.getInstalledApplications(PackageManager.GET_INTENT_FILTERS);
		for(ApplicationInfo app:appList) {
			mAdapter.add(app);
		}

		mAdapter.notifyDataSetChanged();
	}

	private class ApplicationAdapter extends ArrayAdapter<ApplicationInfo> {
		private final LayoutInflater mInflater;

		public ApplicationAdapter(Context context) {
			// Resource id 0 is never used because getView inflates its own row layout.
			super(context, 0);
			mInflater = (LayoutInflater)context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;

			if (convertView == null)
				view = mInflater.inflate(R.layout.app_installed_item, parent, false);
			else
				view = convertView;

			ApplicationInfo app = getItem(position);
			
			// The row layout's root view must itself be a TextView or this cast fails.
			TextView text = (TextView) view;

			String Name = app.loadLabel(mPm).toString();
			String PackageName = app.packageName;

			text.setText(Name);
			// The tag is how onListItemClick later learns which package was tapped.
			view.setTag(PackageName);

			Drawable Image = app.loadIcon(mPm);
			// Every icon is drawn at 48x48 pixels whatever its intrinsic size.
			Image.setBounds(0, 0, 48, 48);
			text.setCompoundDrawables(Image, null, null, null);

			return view;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		String DATA=(String) v.getTag();

		Intent intent = new Intent();
		Preferences.setPref(getApplicationContext(), mPrefAppKey, DATA);
		intent.putExtra("DATA", DATA);
		setResult(RESULT_OK, intent);
		finish();

		super.onListItemClick(l, v, position, id);
	}
}
