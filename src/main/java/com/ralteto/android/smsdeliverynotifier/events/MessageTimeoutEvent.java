package com.ralteto.android.smsdeliverynotifier.events;

import com.ralteto.android.smsdeliverynotifier.datatypes.SentMessage;

//****************************** MessageTimeoutEvent ***************************//
//**																		**//
//**	This event is generated when a sent message timeout has been		**//
//**	triggered.															**//
//**	The message should be removed from the database and then a notif	**//
//**	should be issued for the sent message.								**//
//*******************************************************************************//
public class MessageTimeoutEvent {
	/**
	 * The message whose timeout fired; it leaves the database before its timeout notification is
	 * issued.
	 */
	public SentMessage m_sentMessage;

	public MessageTimeoutEvent(SentMessage sentMessage) {
		m_sentMessage = sentMessage;
	}
}
