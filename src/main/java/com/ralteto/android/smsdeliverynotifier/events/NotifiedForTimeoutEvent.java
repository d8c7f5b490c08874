package com.ralteto.android.smsdeliverynotifier.events;

import com.ralteto.android.smsdeliverynotifier.datatypes.SentMessage;

//***************************** NotifiedForTimeoutEvent ************************//
//**																		**//
//**	This event is generated when a timeout notification has been		**//
//**	issued to the user.													**//
//**																		**//
//**	REM: This event is already handled by SentMsgMgr and should not be	**//
//**		 "postified" into the UI classes.								**//
//**																		**//
//*******************************************************************************//
public class NotifiedForTimeoutEvent {
	/**
	 * The message whose timeout notification was just shown. SentMsgMgr already handles it, so UI
	 * classes should not subscribe.
	 */
	public SentMessage m_sentMessage;

	public NotifiedForTimeoutEvent(SentMessage sentMessage) {
		m_sentMessage = sentMessage;
	}
}
