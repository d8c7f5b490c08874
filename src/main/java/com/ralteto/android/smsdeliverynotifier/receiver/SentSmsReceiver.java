package com.ralteto.android.smsdeliverynotifier.receiver;

import android.net.Uri;

public class SentSmsReceiver {
	/**
	 * The SMS store; its rows and their delivery statuses change beneath it.
	 */
	public static final Uri STATUS_URI = Uri.parse("content://sms");
}
