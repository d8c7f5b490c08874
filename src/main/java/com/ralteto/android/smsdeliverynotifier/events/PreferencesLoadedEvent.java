package com.ralteto.android.smsdeliverynotifier.events;

//***************************** PreferencesLoadedEvent *************************//
//**																		**//
//**	This event is generated when all the preferences has been loaded	**//
//**	into memory and should be listened by any classes that use it.		**//
//**																		**//
//*******************************************************************************//
public class PreferencesLoadedEvent {
	/**
	 * Carries no data; listeners read the values they need once it arrives.
	 */
	public PreferencesLoadedEvent() {
	}
}
