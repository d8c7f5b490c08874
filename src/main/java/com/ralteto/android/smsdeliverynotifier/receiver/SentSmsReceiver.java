package com.ralteto.android.smsdeliverynotifier.receiver;

import android.net.Uri;

import com.ralteto.android.smsdeliverynotifier.SentMsgMgr;

public class SentSmsReceiver {
	/**
	 * The SMS store; its rows and their delivery statuses change beneath it.
	 */
	public static final Uri STATUS_URI = SentMsgMgr.SMS_URI;
}
