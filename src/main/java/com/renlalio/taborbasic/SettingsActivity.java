/*
 * Shows the settings screen and sends changes to the three list preferences into AppPreferences,
 * converted to ints. Back restarts MainActivity.
 */
package com.renlalio.taborbasic;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

/**
 * The check boxes save themselves under AppPreferences' keys; the lists save their choices
 * through AppPreferences' setters, as the ints that its getters read.
 */
public class SettingsActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener {

	private AppPreferences appPreferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);
		appPreferences = TaborApplication.getAppPreferences();
		// Only these three preferences get this listener, so the else branch in onPreferenceChange
		// is reached only by the text color.
		findPreference(AppPreferences.KeySearchEngine).setOnPreferenceChangeListener(this);
		findPreference(AppPreferences.KeyPrimaryColor).setOnPreferenceChangeListener(this);
		findPreference(AppPreferences.KeyTextColor).setOnPreferenceChangeListener(this);
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		String key = preference.getKey();
		// List preferences pass their choice as a String; any other type would fail this cast.
		String value = (String) newValue;
		if (AppPreferences.KeySearchEngine.equals(key)) {
			// "2" becomes 2. A value that is not a number throws NumberFormatException.
			appPreferences.setSearchEngine(Integer.valueOf(value));
		} else if (AppPreferences.KeyPrimaryColor.equals(key)) {
			// "#D32F2F" becomes 0xFFD32F2F, because six-digit colors get full alpha; an unparsable
			// string throws IllegalArgumentException.
			appPreferences.setPrimaryColorPref(Color.parseColor(value));
		} else {
			appPreferences.setTextColorPref(Color.parseColor(value));
		}
		// Accepts the change, so the list itself also takes on the new choice.
		return true;
	}

	/**
	 * MainActivity finished itself before opening this screen: start it again, so that its
	 * onCreate applies what was chosen.
	 */
	@Override
	public void onBackPressed() {
		finish();
		startActivity(new Intent(this, MainActivity.class));
	}

}
