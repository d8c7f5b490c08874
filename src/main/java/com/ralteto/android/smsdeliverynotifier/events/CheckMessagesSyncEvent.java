package com.ralteto.android.smsdeliverynotifier.events;

//*************************** CheckMessagesSyncEvent ***************************//
//**																		**//
//**	This event is posted by ScheduleService when the repeating alarm	**//
//**	fires, to trigger a check of the sent messages.						**//
//**																		**//
//**	This event is managed the same way than CheckMessagesEvent but has	**//
//**	no params and is posted directly on the event bus.					**//
//*******************************************************************************//
public class CheckMessagesSyncEvent {
	/**
	 * Carries no data. It is posted straight on the bus from the alarm's worker thread, not
	 * through postAsyncEvent.
	 */
	public CheckMessagesSyncEvent() {
	}
}
