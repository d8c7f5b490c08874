/*
 * Watches the SMS status URI and, on each change, queries sent-box rows from the SMS provider and
 * hands the first row with no protocol to SentMsgMgr. The id of the latest tracked SMS narrows the
 * query so that older rows are skipped; with none tracked, every sent row is queried.
 */
package com.ralteto.android.smsdeliverynotifier.observer;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.util.Log;

import com.ralteto.android.smsdeliverynotifier.SentMsgMgr;
import com.ralteto.android.smsdeliverynotifier.datatypes.ContentResolverSms;
import com.ralteto.android.smsdeliverynotifier.datatypes.SentMessage;
import com.ralteto.android.smsdeliverynotifier.datatypes.SentMessageType;
import com.ralteto.android.smsdeliverynotifier.receiver.SentSmsReceiver;
import com.ralteto.android.smsdeliverynotifier.service.LocalService;

public class SmsSentObserver extends ContentObserver {
	private Context mContext;
	private LocalService m_service;

   public SmsSentObserver(Handler handler, Context context, LocalService service) {
		super(handler);
		mContext = context;
		m_service = service;
		// Registers itself with descendant URIs while it is being built, so no separate call is
		// needed; LocalService unregisters it in onDestroy.
		mContext.getContentResolver().registerContentObserver(SentSmsReceiver.STATUS_URI, true, this);
   }

   @Override
   public boolean deliverSelfNotifications() {
      return true;
   }

   @Override
   public void onChange(boolean selfChange) {
		getSentSms();
		super.onChange(selfChange);
   }

	private void getSentSms() {
		String[] args;
		Cursor cursor;
		ContentResolverSms lastSms;
		SentMessage lastMsg;

		try {
			lastMsg = m_service.getSentMsgMgr().getLatestMessage(SentMessageType.SMS);
			// Message type 2 is the "sent" box of the SMS provider
			if (lastMsg == null) {
				args = new String[1];
				args[0] = Integer.toString(ContentResolverSms.MESSAGE_TYPE_SENT);
		
				cursor = mContext.getContentResolver().query(SentMsgMgr.SMS_URI, null, "type=?", args, null);
			} else {
				args = new String[2];
				args[0] = Integer.toString(ContentResolverSms.MESSAGE_TYPE_SENT);
				args[1] = Long.toString(lastMsg.getMsgId());
		
				// The >= keeps the latest tracked message itself in the result, and only the
				// cursor's first row is examined.
				cursor = mContext.getContentResolver().query(SentMsgMgr.SMS_URI, null, "type=? and _id>=?", args, null);
			}
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					lastSms = new ContentResolverSms(cursor);
					// A first row whose protocol is not null is ignored.
					if (lastSms.getProtocol() == null) {
						m_service.getSentMsgMgr().handleSentMessage(lastSms);
					}
				}
				cursor.close();
			}
		}
		catch (Exception e) {
			// Any failure is logged and swallowed, so onChange never throws.
			Log.e(LocalService.TAG, "Error on onChange : " + e.toString());
		}
   }
}
