package com.ralteto.android.smsdeliverynotifier.events;

import com.ralteto.android.smsdeliverynotifier.datatypes.SentMessage;

//****************************** NewSentMessageEvent ***************************//
//**																		**//
//**	This event is generated when a new sent message has been detected	**//
//**	in the database, after a SmsSentObserver has been notified.			**//
//**	The SentMsgMgr should add the message to database and replace the	**//
//**	delivery PendingIntent with the SentMsgMgr Intents to get sent/		**//
//**	delivery failure/delivery notifications. Also the new sent message	**//
//**	timeout should be scheduled if needed.								**//
//*******************************************************************************//
public class NewSentMessageEvent {
	/**
	 * A newly detected sent message; handlers store it, swap in their own delivery intents and
	 * schedule its timeout.
	 */
	public SentMessage m_sentMessage;

	public NewSentMessageEvent(SentMessage sentMessage) {
		m_sentMessage = sentMessage;
	}
}
