package com.ralteto.android.smsdeliverynotifier.events;

import android.content.SharedPreferences;

//*************************** PreferencesChangedEvent **************************//
//**																		**//
//**	This event is generated when a preference has been changed into the	**//
//**	preferences activity.												**//
//**	The related data should be updated by PreferencesMgr and corresp.	**//
//**	actions should be taken.											**//
//**																		**//
//*******************************************************************************//
public class PreferencesChangedEvent {
	/**
	 * The preferences object the changed values are read from.
	 */
	public SharedPreferences m_sharedPreferences;
	/**
	 * Passed through unchanged from the poster to mark the first call of the change handling.
	 */
	public boolean m_firstCall;

	public PreferencesChangedEvent(SharedPreferences sharedPreferences, boolean firstCall) {
		m_sharedPreferences = sharedPreferences;
		m_firstCall = firstCall;
	}
}
