/*
 * SMS message record that can fill every inherited field from the current row of a
 * content-provider cursor, plus constants for the provider's box types and status codes. The codes
 * for pending and failed changed at SDK level 9, so the two static getters pick the value that
 * matches the running SDK.
 */
package com.ralteto.android.smsdeliverynotifier.datatypes;

import android.database.Cursor;
import android.os.Build;

public class ContentResolverSms extends ContentResolverMessage
{
	public final static int STATUS_NONE = -1;
	public final static int STATUS_COMPLETE = 0x00;
	public final static int STATUS_PENDING_9 = 0x20;		//for sdk >= 9
	public final static int STATUS_FAILED_9 = 0x40;			//for sdk >= 9
	/**
	 * The pre-9 pending value 0x40 equals STATUS_FAILED_9, so a raw 0x40 means pending before SDK
	 * 9 and failed from SDK 9 on.
	 */
	public final static int STATUS_PENDING = 0x40;			//for sdk < 9
	public final static int STATUS_FAILED = 0x80;			//for sdk < 9

    public static final int MESSAGE_TYPE_ALL    = 0;
    public static final int MESSAGE_TYPE_INBOX  = 1;
    public static final int MESSAGE_TYPE_SENT   = 2;
    public static final int MESSAGE_TYPE_DRAFT  = 3;
    public static final int MESSAGE_TYPE_OUTBOX = 4;
    public static final int MESSAGE_TYPE_FAILED = 5;
    public static final int MESSAGE_TYPE_QUEUED = 6;
    
	/**
	 * On SDK 9 or later this returns 0x20, on older devices 0x40.
	 */
	public static final int getStatusPending() {
		if(Build.VERSION.SDK_INT>=9)
			return STATUS_PENDING_9;
		else
			return STATUS_PENDING;
	}
	
	public static final int getStatusFailed() {
		if(Build.VERSION.SDK_INT>=9)
			return STATUS_FAILED_9;
		else
			return STATUS_FAILED;
	}
    
	public ContentResolverSms()
	{
		
	}
	
	/**
	 * Reads the row the cursor is already positioned on and never moves the cursor. The _id column
	 * is read as a string and parsed, so a null or non-numeric _id makes Long.valueOf throw
	 * NumberFormatException. Integer flags become true for any non-zero value.
	 */
	public ContentResolverSms(Cursor contentResolverCursor)
	{
		this.setMsgId(Long.valueOf(contentResolverCursor.getString(contentResolverCursor.getColumnIndex("_id"))));
		this.setMsgThreadId(contentResolverCursor.getLong(contentResolverCursor.getColumnIndex("thread_id")));
		this.setProtocol(contentResolverCursor.getString(contentResolverCursor.getColumnIndex("protocol")));
		this.setAddress(contentResolverCursor.getString(contentResolverCursor.getColumnIndex("address")));
		this.setPerson(contentResolverCursor.getString(contentResolverCursor.getColumnIndex("person")));
		this.setDate(contentResolverCursor.getLong(contentResolverCursor.getColumnIndex("date")));
		this.setRead(contentResolverCursor.getInt(contentResolverCursor.getColumnIndex("read"))!=0);
		this.setStatus(contentResolverCursor.getInt(contentResolverCursor.getColumnIndex("status")));
		this.setType(contentResolverCursor.getLong(contentResolverCursor.getColumnIndex("type")));
		this.setReplyPathPresent(contentResolverCursor.getInt(contentResolverCursor.getColumnIndex("reply_path_present"))!=0);
		this.setSubject(contentResolverCursor.getString(contentResolverCursor.getColumnIndex("subject")));
		this.setBody(contentResolverCursor.getString(contentResolverCursor.getColumnIndex("body")));
		this.setErrorCode(contentResolverCursor.getLong(contentResolverCursor.getColumnIndex("error_code")));
		this.setLocked(contentResolverCursor.getInt(contentResolverCursor.getColumnIndex("locked"))!=0);
		this.setSeen(contentResolverCursor.getInt(contentResolverCursor.getColumnIndex("seen"))!=0);
	}
}
