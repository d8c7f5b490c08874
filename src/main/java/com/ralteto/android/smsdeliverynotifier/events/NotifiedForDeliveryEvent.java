package com.ralteto.android.smsdeliverynotifier.events;

import com.ralteto.android.smsdeliverynotifier.datatypes.SentMessage;

//***************************** NotifiedForDeliveryEvent ***********************//
//**																		**//
//**	This event is generated when a delivery notification has been		**//
//**	issued to the user.													**//
//**																		**//
//**	REM: This event is already handled by SentMsgMgr and should not be	**//
//**		 "postified" into the UI classes.								**//
//**																		**//
//*******************************************************************************//
public class NotifiedForDeliveryEvent {
	/**
	 * The message whose delivery notification was just shown. SentMsgMgr already handles it, so UI
	 * classes should not subscribe.
	 */
	public SentMessage m_sentMessage;

	public NotifiedForDeliveryEvent(SentMessage sentMessage) {
		m_sentMessage = sentMessage;
	}
}
