/*
 * Preference screen built from the settings resource when the activity is created.
 */
package org.dorvoria.paint;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import org.dorvoria.fresco.pro.R;

public class SettingsActivity extends PreferenceActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.layout.settings);
	}
}
