package kz.selrerex;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import kz.selrerex.tc.R;

/**
 * The settings screen. TaskActivity reads the preferences again in onResume.
 */
public class SettingsActivity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.pref_general);
	}
}
