package com.ralteto.android.smsdeliverynotifier.events;

import com.ralteto.android.smsdeliverynotifier.datatypes.SentMessage;

//****************************** MessageDeletedEvent ***************************//
//**																		**//
//**	This event is generated when a sent message has been correctly		**//
//**	delivered or timed-out and a timeout/delivery notification has been	**//
//**	displayed to the user.												**//
//**	The sent message should be quickly deleted in database and no other	**//
//**	actions needed.														**//
//**																		**//
//**	REM: This event is already handled by SentMsgMgr and should not be	**//
//**		 "postified" into the UI classes.								**//
//**																		**//
//*******************************************************************************//
public class MessageDeletedEvent {
	/**
	 * The message has already been notified to the user, so subscribers only need it to delete its
	 * database row.
	 */
	public SentMessage m_sentMessage;

	/**
	 * Stores the reference as given; a null message is not rejected here.
	 */
	public MessageDeletedEvent(SentMessage sentMessage) {
		m_sentMessage = sentMessage;
	}
}
