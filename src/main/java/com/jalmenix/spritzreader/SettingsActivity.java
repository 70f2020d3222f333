/*
 * Loads the options screen and keeps its words-per-minute list in step with SettingsManager, both
 * when the screen opens and on each change.
 */
package com.jalmenix.spritzreader;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

public class SettingsActivity extends PreferenceActivity {
	private SettingsManager settingsManager = SettingsManager.getInstance();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.layout.options_layout);
		
		ListPreference listPref = 
				(ListPreference)findPreference("wpmSettingsKey");
		// The index is WPM / 50 - 2, so 100 maps to entry 0 and 250 to entry 3.
		listPref.setValueIndex(settingsManager.getWPM() / 50 - 2);
		listPref.setOnPreferenceChangeListener(
				new Preference.OnPreferenceChangeListener() {

					@Override
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						// The list hands its value over as a string; returning true lets the
						// preference store the new value.
						int val = Integer.parseInt((String)newValue);
						settingsManager.setWPM(val);
						return true;
					}
		});
	}
}
