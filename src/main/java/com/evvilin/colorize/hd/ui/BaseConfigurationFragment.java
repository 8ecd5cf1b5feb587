/*
 * Builds a widget configuration screen by inflating a type-specific preference XML plus a shared
 * save section, then rewriting template keys that contain "%d" into keys for the current widget
 * type, so one layout stores separate values per type. The widget type and id come from the
 * launching intent, and pro status from VerifyService, forced on for the social types.
 * checkPreferenceForPro disables a preference when pro is off and sends its taps to
 * VerifyActivity; the init helpers use its result to decide whether to rebind keys. Button-like
 * preferences share onPreferenceClick, which dispatches on the preference key.
 */
package com.evvilin.colorize.hd.ui;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceFragment;

import com.evvilin.Verify.VerifyService;
import com.evvilin.colorize.hd.Preferences;
import com.evvilin.colorize.hd.R;
import com.evvilin.colorize.hd.WidgetType;
import com.evvilin.colorize.hd.sync.BroadcastReceiver;
import com.evvilin.core.Backup.PrefsBackup;
import com.evvilin.core.Settings;
import com.evvilin.core.Theme.Theme;
import com.evvilin.core.Theme.WizzTheme;
import com.evvilin.core.util.Utils;

import java.util.List;

import yuku.ambilwarna.widget.AmbilWarnaPreference;

@SuppressWarnings("deprecation")
public class BaseConfigurationFragment extends PreferenceFragment implements
		OnPreferenceClickListener {

	/**
	 * Application context, kept beyond the hosting activity; the anonymous listeners and the
	 * cache-clearing thread use it.
	 */
	protected Context mContext;

	protected WidgetType mWidgetType;
	/**
	 * Read by every checkPreferenceForPro call; set from VerifyService in onCreate and then forced
	 * true for social widget types.
	 */
	protected boolean IsProversion;
	/**
	 * App widget id from the launching intent, 0 when the extra is absent.
	 */
	protected int mWidgetID = 0;
	/**
	 * XML resource passed to the first addPreferencesFromResource call, so it has to be assigned
	 * before onCreate runs.
	 */
	protected int mPreferenceID;
	/**
	 * True for the six stack types; selects the stack background default, swaps the theme list,
	 * and disables the external theme list.
	 */
	protected boolean IsStack = false;
	/**
	 * Key of the app-selection preference; onPreferenceClick compares clicked keys against it.
	 */
	protected String mPrefAppKey;

	protected static final int APPWIDGET_HOST_ID = 1024;
	private static final int DIALOG_YES_NO_MESSAGE = 2;
	private static final int DIALOG_LIKE_KEY = 0;

	protected static final int REQUEST_BUG = 1;
	protected static final int REQUEST_APPLICATION = 0;
	protected static final int REQUEST_ACCOUNT_SIGN_IN = 3;
	private static final int REQUEST_PRO_ACTIVATE = 4;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = getActivity().getApplicationContext();

		// Removes values stored under the literal, unformatted template keys before the XML
		// preferences that carry those keys are inflated.
		Preferences.clearPref(mContext, "PREF_UPDATE_INTERVAL_%d");
		Preferences.clearPref(mContext, "PREF_MAX_LOAD_ITEM_%d");
		Preferences.clearPref(mContext, "PREF_FONT_SIZE_%d");
		Preferences.clearPref(mContext, "PREF_ITEM_LIMIT_%d");

		// The type-specific screen goes first and the shared save section is appended; every
		// findPreference below searches both.
		addPreferencesFromResource(mPreferenceID);
		addPreferencesFromResource(R.xml.preferences_save);

		Utils.createCacheDirectory(mContext);
		Intent intent;
		Bundle extras;
		IsProversion = VerifyService.IsProVersion(mContext);
		intent = getActivity().getIntent();
		extras = intent.getExtras();
		if (extras != null) {
			// The stored int is used as an index into values(), falling back to the preset type's
			// own ordinal; an extra of 2 selects values()[2], and a missing extra keeps the type
			// already set.
			mWidgetType = WidgetType.values()[extras.getInt(
					"EXTRA_WIDGET_TYPE",
					mWidgetType.ordinal())];
			mWidgetID = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
		}

		IsStack = mWidgetType == WidgetType.FACEBOOK_STACK
				|| mWidgetType == WidgetType.TWITTER_STACK
				|| mWidgetType == WidgetType.TIMELINE_STACK
				|| mWidgetType == WidgetType.GOOGLEREADER_STACK
				|| mWidgetType == WidgetType.AGENDA_STACK
				|| mWidgetType == WidgetType.MESSAGE_STACK;

		boolean IsSocialWidget = false;

		if (mWidgetType == WidgetType.FACEBOOK
				|| mWidgetType == WidgetType.TWITTER
				|| mWidgetType == WidgetType.TIMELINE) {
			IsSocialWidget = true;
		}

		// Force to Pro version
		if (IsSocialWidget) {
			IsProversion = true;
		}

		// Keeps its unformatted key, so the setting is shared by all widget types; validate=true
		// lets the pro check disable it.
		CheckBoxPreference pTimeFormat = initCheckBoxPreference(
				"PREF_TIME_FORMAT", Preferences.getTimeFormatVal(mContext),
				true);

		// :PREF_UPDATE_INTERVAL_
		if (IsSocialWidget || mWidgetType == WidgetType.GOOGLEREADER) {
			// Found by the template key, then rebound to the per-type interval key; isPro=false
			// means it is never gated.
			initListPreference("PREF_UPDATE_INTERVAL_%d",
					Preferences.getUpdateIntervalKey(mWidgetType),
					String.valueOf(Preferences.getUpdateInterval(mContext,
							mWidgetType)), false);
		}
		if (IsSocialWidget) {
			final ListPreference pPrefMaxLoadItem = initListPreference(
					"PREF_MAX_LOAD_ITEM_%d",
					Preferences.getMaxLoadKey(mWidgetType),
					String.valueOf(Preferences.getMaxLoadVal(mContext,
							mWidgetType)), false);
			pPrefMaxLoadItem.setDefaultValue("0");

			CheckBoxPreference pShowLastRefreshTime = initCheckBoxPreference(
					"PREF_SHOW_LAST_REFRESH_TIME",
					Preferences.getShowLastRefreshTimeVal(mContext), false);
			// The time format checkbox is enabled only while the last-refresh checkbox is checked;
			// the dependency is matched by key, which works because that overload never renames
			// the key.
			pTimeFormat.setDependency("PREF_SHOW_LAST_REFRESH_TIME");
		}

		// : Widget Title
		mPrefAppKey = Preferences.getWidgetAppKey(mWidgetType);
		// initStringPreference returns null without error when the screen lacks this key.
		Preference pSelectedApp = initStringPreference("PREF_APP_%d",
				mWidgetType, "");

		// Not null-checked, unlike the highlight and background preferences, so every inflated
		// screen has to declare this key.
		EditTextPreference pWizzTitle = (EditTextPreference) findPreference("PREF_APP_TITLE_%d");
		pWizzTitle.setKey(Preferences.getAppTitleKey(mWidgetType));
		pWizzTitle.setText(Preferences.getAppTitleVal(mContext, mWidgetType));
		pWizzTitle.setDefaultValue(String.valueOf(Preferences.getAppTitleVal(
				mContext, mWidgetType)));

		// Item limit applies only to agenda and calendar; when not pro the key stays the template
		// and the stored default is 3.
		if (mWidgetType == WidgetType.AGENDA
				|| mWidgetType == WidgetType.CALENDAR) {
			ListPreference PrefItemLimit = (ListPreference) findPreference("PREF_ITEM_LIMIT_%d");
			if (checkPreferenceForPro(PrefItemLimit)) {
				PrefItemLimit.setKey(Preferences.getItemLimitKey(mWidgetType));
				PrefItemLimit.setValue(String.valueOf(Preferences
						.getItemLimitVal(mContext, mWidgetType, 3)));
				PrefItemLimit.setDefaultValue("3");
			}
		}

		initThemePreference();
		initListPreference("PREF_FONT_SIZE_%d",
				Preferences.getFontSizeKey(mWidgetType),
				String.valueOf(Preferences.getFontSizeVal(mContext, mWidgetType)),
				true);
		// Optional preference; its value is filled in before the pro check, so a non-pro user sees
		// the stored value but cannot change it.
		ListPreference pHighlightColorItem = (ListPreference) findPreference("PREF_HIGHLIGHT_COLOR_%d");
		if (pHighlightColorItem != null) {
			pHighlightColorItem.setKey(Preferences
					.gethighlightColorKey(mWidgetType));
			pHighlightColorItem
					.setValue(Preferences.gethighlightColorVal(mContext, mWidgetType));
			checkPreferenceForPro(pHighlightColorItem);
		}

		// Default header color comes from the widget_header color resource when nothing is stored
		// under the formatted key.
		initIntPreference("PREF_HEADER_FONT_COLOR_%d", mWidgetType,
				getResources().getColor(R.color.widget_header));
		initCheckBoxPreference("PREF_DARK_ICON_%d", mWidgetType, true);
		initCheckBoxPreference("PREF_ENABLE_NATIVE_APP_%d", mWidgetType, false);
		// These keys have no "%d", so String.format ignores the ordinal and the setting is shared:
		// "PREF_AUTO_SCROLL" stays as is, while "PREF_DARK_ICON_%d" with ordinal 3 becomes
		// "PREF_DARK_ICON_3".
		initCheckBoxPreference("PREF_IS_ROUND_CORNER",
				mWidgetType, true);
		initCheckBoxPreference("PREF_AUTO_SCROLL",
				mWidgetType, true);
		initCheckBoxPreference("PREF_SHOW_GO_TO_TOP",
				mWidgetType, true);
		initCheckBoxPreference("PREF_DATE_ON_TOP_%d", mWidgetType, true);

		// Non-pro users get only transparent mode; the default is read from the stack or normal
		// background value before the key is switched to the per-type key.
		final AmbilWarnaPreference prefBG = (AmbilWarnaPreference) findPreference("PREF_BG_COLOR_%d");
		if (prefBG != null) {
			if (!IsProversion) {
				prefBG.setOnlyTransparentMode();
			}
			if (IsStack) {
				prefBG.setDefaultValue(Preferences.getStackBGColorVal(mContext,
						mWidgetType));
			} else {
				prefBG.setDefaultValue(Preferences.getBGColorVal(mContext,
						mWidgetType));
			}
			prefBG.setKey(Preferences.getBGColorKey(mWidgetType));
		}
		// The theme value is read up front, so it can serve as both the default and the current
		// value once the key is rebound.
		String sVal = Preferences.getThemeVal(mContext, mWidgetType);
		final ListPreference prefTheme = (ListPreference) findPreference("PREF_THEME_%d");
		if (checkPreferenceForPro(prefTheme)) {
			prefTheme.setKey(Preferences.getThemeKey(mWidgetType));
			prefTheme.setDefaultValue(sVal);
			prefTheme.setValue(sVal);
			if (IsStack) {
				prefTheme.setDialogTitle(R.string.background);
				prefTheme.setTitle(R.string.background);
				prefTheme.setSummary("");
				prefTheme.setEntries(R.array.theme_stack_entries);
				prefTheme.setEntryValues(R.array.theme_stack_entries);
				// For stack widgets the background color is editable only under "Holo" or
				// "Custom"; the change listener below keeps that in step when the theme changes.
				// prefBG is used here without the null check applied above.
				if (!(sVal.equals("Holo") || sVal.equals("Custom"))) {
					prefBG.setEnabled(false);
				}
				prefTheme
						.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

							@Override
							public boolean onPreferenceChange(
									Preference preference, Object newValue) {
								prefBG.setEnabled(newValue.equals("Holo")
										|| newValue.equals("Custom"));
								return true;
							}
						});
			}
		}

		// The string overload also appends "Disabled" to the key when not pro, so the greyed-out
		// item no longer reads or writes the real font color key.
		checkPreferenceForPro("PREF_FONT_COLOR");

		// prepareBtn tolerates missing keys, so this list can name buttons that a given screen
		// does not contain.
		prepareBtn("ABOUT");
		prepareBtn("OPENSOURCE");
		prepareBtn("REPORT");
		prepareBtn("CLEARCACHE");
		prepareBtn("PRO");
		prepareBtn("BACKUP_THEME");
		prepareBtn("RESTORE_THEME");
		prepareBtn("SHARE_THEME");
		prepareBtn(mPrefAppKey);
	}

	/**
	 * Returns IsProversion whatever pItem is, so callers rebind keys only for pro users; when not
	 * pro, the item is disabled, shows the pro layout and summary, and its click starts
	 * VerifyActivity as a new task.
	 */
	protected boolean checkPreferenceForPro(final Preference pItem) {
		if (!IsProversion && pItem != null) {
			pItem.setEnabled(false);
			pItem.setWidgetLayoutResource(R.layout.preference_for_pro);
			pItem.setSummary(R.string.require_pro_version);
			pItem.setOnPreferenceClickListener(new OnPreferenceClickListener() {

				@Override
				public boolean onPreferenceClick(Preference preference) {
					Intent intent = new Intent(mContext, VerifyActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					return false;
				}
			});

		}
		return IsProversion;
	}

	/**
	 * Unlike the overload above, this looks the preference up by key and renames it with a
	 * "Disabled" suffix when not pro; that happens only if the key exists.
	 */
	protected boolean checkPreferenceForPro(String pItem) {
		if (!IsProversion) {
			Preference pPrefTheme = findPreference(pItem);
			if (pPrefTheme != null) {
				pPrefTheme.setEnabled(false);
				pPrefTheme.setWidgetLayoutResource(R.layout.preference_for_pro);
				pPrefTheme.setSummary(R.string.require_pro_version);
				pPrefTheme
						.setOnPreferenceClickListener(new OnPreferenceClickListener() {

							@Override
							public boolean onPreferenceClick(
									Preference preference) {
								Intent intent = new Intent(mContext,
										VerifyActivity.class);

								startActivity(intent);
								return false;
							}
						});
				pPrefTheme.setKey(pItem + "Disabled");
			}
		}
		return IsProversion;
	}

	/**
	 * The default is the int stored under the formatted key, else val; the lookup is not
	 * null-checked.
	 */
	protected Preference initIntPreference(String key, WidgetType type, int val) {
		Preference pObj = findPreference(key);
		pObj.setKey(String.format(key, type.ordinal()));
		pObj.setDefaultValue(Preferences.getInt(mContext, String.format(key, type.ordinal()), val));
		return pObj;
	}

	protected Preference initStringPreference(String key, WidgetType type, String val) {
		Preference pObj = findPreference(key);
		if (pObj != null) {
			pObj.setKey(String.format(key, type.ordinal()));
			pObj.setDefaultValue(Preferences.getString(mContext, String.format(key,
					type.ordinal()), val));
		}
		return pObj;
	}

	protected CheckBoxPreference initCheckBoxPreference(String key, WidgetType type,
			boolean validate) {
		return initCheckBoxPreference(key, type, null, validate);

	}

	/**
	 * With validate on and pro off, the key keeps its template form, yet the checked state is
	 * still read from the formatted key; a non-null prCheckBoxPreference adds a dependency on that
	 * key.
	 */
	protected CheckBoxPreference initCheckBoxPreference(String key, WidgetType type,
			String prCheckBoxPreference, boolean validate) {
		CheckBoxPreference pObj = (CheckBoxPreference) findPreference(key);
		if (pObj != null) {
			if (validate) {
				if (checkPreferenceForPro(pObj)) {
					pObj.setKey(String.format(key, type.ordinal()));
				}
			} else {
				pObj.setKey(String.format(key, type.ordinal()));
			}
			pObj.setChecked(Preferences.getBoolean(mContext, String.format(key,
					type.ordinal())));
			if (prCheckBoxPreference != null) {
				pObj.setDependency(prCheckBoxPreference);
			}
		}
		return pObj;
	}

	/**
	 * Leaves the key unchanged and takes the checked state from the caller, not from storage.
	 */
	protected CheckBoxPreference initCheckBoxPreference(String key, boolean bol,
			boolean validate) {
		CheckBoxPreference pObj = (CheckBoxPreference) findPreference(key);
		if (pObj != null) {
			if (validate) {
				checkPreferenceForPro(pObj);
			}
			pObj.setChecked(bol);
		}
		return pObj;
	}

	/**
	 * Same pattern as initStringPreference, but without a null check and with a cast to the color
	 * picker preference.
	 */
	protected AmbilWarnaPreference initColorPreference(String key, WidgetType type,
			String val) {
		AmbilWarnaPreference pObj = (AmbilWarnaPreference) findPreference(key);
		pObj.setKey(String.format(key, type.ordinal()));
		pObj.setDefaultValue(Preferences.getString(mContext, String.format(key, type.ordinal()), val));
		return pObj;
	}

	protected ListPreference initListPreference(String key, WidgetType type,
			String val) {
		ListPreference pObj = (ListPreference) findPreference(key);
		pObj.setKey(String.format(key, type.ordinal()));
		pObj.setDefaultValue(Preferences.getString(mContext, String.format(key,
				type.ordinal()), val));
		return pObj;
	}

	/**
	 * findPreference returns null for an absent key, and the resulting exception is swallowed, so
	 * such buttons are simply skipped.
	 */
	protected void prepareBtn(String key) {
		try {
			@SuppressWarnings("deprecation")
			Preference btn = findPreference(key);
			btn.setOnPreferenceClickListener(this);
		} catch (Exception e) {

		}
	}

	/**
	 * The stored value under key is cleared and then replaced with value, because
	 * ListPreference.setValue persists what it is given.
	 */
	protected ListPreference initListPreference(String idKey, String key,
			String value, boolean isPro) {
		ListPreference listPreference = (ListPreference) findPreference(idKey);
		if (isPro) {
			checkPreferenceForPro(listPreference);
		}
		listPreference.setKey(key);
		Preferences.clearPref(mContext, key);
		listPreference.setValue(value);
		return listPreference;
	}

	@SuppressWarnings("deprecation")
	private void initThemePreference() {

		ListPreference pPrefExtTheme = (ListPreference) findPreference("PREF_EXT_THEME_%d");
		pPrefExtTheme.setKey(Preferences.getExtThemeKey(mWidgetType));

		// Each activity that answers this action with the default category counts as one installed
		// theme package.
		Intent intent = new Intent("com.evvilin.wizz.theme");
		intent.addCategory(Intent.CATEGORY_DEFAULT);

		PackageManager pm = getActivity().getPackageManager();
		List<ResolveInfo> themeActivities = pm.queryIntentActivities(intent, 0);

		// Two extra slots hold the default and "more" entries; with 2 theme apps the arrays hold 4
		// items: default at 0, the apps at 1 and 2, and "More.Theme" at 3.
		String pInstalledThemeEntries[] = new String[themeActivities.size() + 2];
		String pInstalledThemeValues[] = new String[themeActivities.size() + 2];
		pInstalledThemeEntries[0] = getString(R.string.default_ext_theme);
		pInstalledThemeValues[0] = "Theme.Default";
		for (int i = 0; i < themeActivities.size(); i++) {
			String appPackageName = themeActivities.get(i).activityInfo.packageName
					.toString();
			String appName = themeActivities.get(i).loadLabel(pm).toString();
			pInstalledThemeEntries[i + 1] = appName;
			pInstalledThemeValues[i + 1] = appPackageName;
		}
		pInstalledThemeEntries[themeActivities.size() + 1] = getString(R.string.more_ext_theme);
		pInstalledThemeValues[themeActivities.size() + 1] = "More.Theme";

		pPrefExtTheme.setEntries(pInstalledThemeEntries);
		pPrefExtTheme.setEntryValues(pInstalledThemeValues);
		pPrefExtTheme.setValue(Preferences.getExtThemeVal(mContext, mWidgetType));
		pPrefExtTheme
				.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
					@Override
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						String sPackage = (String) newValue;
						// The "More.Theme" sentinel opens a store search in a browser and returns
						// false, so it is never saved as the selection.
						if (sPackage.equals("More.Theme")) {
							Intent i = new Intent();
							i.setAction(Intent.ACTION_VIEW);
							i.addCategory(Intent.CATEGORY_BROWSABLE);
							i.setData(Uri
									.parse("https://play.google.com/store/search?q=Wizz Theme&c=apps"));
							startActivity(i);
							return false;
						} else if (!sPackage.equals("More.Theme")) {
							// Any other value, including "Theme.Default", is treated as a package
							// name and applied at once using the stored dark-icon setting, before
							// the new value is persisted.
							Theme extTheme = new WizzTheme(mContext, sPackage,
									mWidgetType,
									Preferences.getDarkIconVal(mContext, mWidgetType));
							extTheme.applyTheme(mContext, mWidgetType);
						}
						return true;
					}
				});
		// Stack widgets cannot use external themes, so the list is disabled for them whatever the
		// pro status.
		if (IsStack) {
			pPrefExtTheme.setEnabled(false);
			pPrefExtTheme.setSummary(R.string.not_support_stack_widget);
		} else {
			checkPreferenceForPro(pPrefExtTheme);
		}
	}

	/**
	 * Always returns false. SAVE resets the widget, broadcasts a refresh for its main widget type
	 * and finishes with RESULT_OK; CLEARCACHE shows activity dialog 0, clears the cache on a
	 * background thread, and finishes the activity from that thread.
	 */
	@Override
	public boolean onPreferenceClick(Preference preference) {
		String sKey = preference.getKey();
		if (sKey.equals(mPrefAppKey)) {
			Intent intent = new Intent(getActivity(),
					InstalledApplicationsActivity.class);

			// The app key travels under the extra name "ED"; the result comes back with request
			// code REQUEST_APPLICATION.
			intent.putExtra("ED", mPrefAppKey);
			startActivityForResult(intent, REQUEST_APPLICATION);
		} else if (sKey.equals("OPENSOURCE")) {
			Intent mIntent = new Intent(getActivity(),
					OpenSourceLicenseActivity.class);
			startActivity(mIntent);
		} else if (sKey.equals("PRO")) {
			Intent mIntent = new Intent(getActivity(), VerifyActivity.class);
			startActivityForResult(mIntent, REQUEST_PRO_ACTIVATE);
		} else if (sKey.equals("BACKUP_THEME")) {
			PrefsBackup.backup(mContext);
		} else if (sKey.equals("RESTORE_THEME")) {
			PrefsBackup.restore(mContext);
		} else if (sKey.equals("CLEARCACHE")) {
			final Activity activity = getActivity();
			activity.showDialog(0);

			Thread thread = new Thread() {

				@Override
				public void run() {
					Utils.ClearCache(mContext, true);
					activity.finish();
				}
			};
			thread.start();
		} else if (sKey.equals("SAVE")) {
			Utils.resetWidget(mContext, mWidgetType);
			BroadcastReceiver.sendRefreshWidgetBroadcast(mContext,
					Settings.getMainWidgetType(mWidgetType));
			Intent resultValue = new Intent();
			getActivity().setResult(Activity.RESULT_OK, resultValue);
			getActivity().finish();
		}
		return false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
