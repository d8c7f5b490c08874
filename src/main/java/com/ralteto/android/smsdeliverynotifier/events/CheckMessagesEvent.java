package com.ralteto.android.smsdeliverynotifier.events;

//***************************** CheckMessagesEvent *****************************//
//**																		**//
//**	This event is generated when a global rescan of sent messages must	**//
//**	be done if sent message timeout is enabled.							**//
//*******************************************************************************//
public class CheckMessagesEvent {
	/**
	 * Carries no data, because subscribers only need to know that a rescan was requested.
	 */
	public CheckMessagesEvent() {
	}
}
