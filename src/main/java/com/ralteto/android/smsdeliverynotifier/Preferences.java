/*
 * Builds its settings screen from the R.xml.preferences resource when created; the activity keeps
 * no state of its own and handles no change itself.
 */
package com.ralteto.android.smsdeliverynotifier;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockPreferenceActivity;

/**
 * Shows xml/preferences; LocalService's PreferencesHandler hears every change.
 */
public class Preferences extends SherlockPreferenceActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
