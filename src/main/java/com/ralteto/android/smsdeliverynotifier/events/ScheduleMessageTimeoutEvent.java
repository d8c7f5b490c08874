package com.ralteto.android.smsdeliverynotifier.events;

import com.ralteto.android.smsdeliverynotifier.datatypes.SentMessage;

//*************************** ScheduleMessageTimeoutEvent **********************//
//**																		**//
//**	This event is generated when a new sent message has been added in	**//
//**	sent messages database and a timeout must be schedule for it.		**//
//**	This event should be listened only by ScheduleMgr.					**//
//*******************************************************************************//
public class ScheduleMessageTimeoutEvent {
	public SentMessage m_sentMessage;

	public ScheduleMessageTimeoutEvent(SentMessage sentMessage) {
		m_sentMessage = sentMessage;
	}
}
