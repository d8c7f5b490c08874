/*
 * SQLite store of tracked outgoing messages, one sentmsg row per SentMessage. The constructor only
 * builds the open helper; open() must run before any other call, since every query goes through
 * the sentMsgDb handle it sets. Each read or write takes sentMsgDbLock around its database call,
 * converts between rows and SentMessage objects through setContentValues and cursorToSentMessage,
 * and releases the lock before returning. Reads return null rather than an empty list or object
 * when nothing matches.
 */
package com.ralteto.android.smsdeliverynotifier.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralteto.android.smsdeliverynotifier.datatypes.SentMessage;
import com.ralteto.android.smsdeliverynotifier.datatypes.SentMessageType;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class SentMessagesDb
{
	public final static String DB_NAME 							= "sentmessages.db";
	public final static int DB_VERSION							= 1;
	private final static String SENTMSG_TABLE					= "sentmsg";
	private final static String SENTMSG_ID_COLUMN				= "id";
	/**
	 * Each _COLUMN_ID is the position of its column in m_columns, and cursorToSentMessage reads by
	 * these positions, so the two must change together.
	 */
	private final static int SENTMSG_ID_COLUMN_ID				= 0;
	private final static String SENTMSG_MSG_ID_COLUMN 			= "msg_id";
	private final static int SENTMSG_MSG_ID_COLUMN_ID			= 1;
	private final static String SENTMSG_TIMEDOUT_COLUMN 		= "timed_out";
	private final static int SENTMSG_TIMEDOUT_COLUMN_ID			= 2;
	private final static String SENTMSG_IGNORED_COLUMN			= "ignored";
	private final static int SENTMSG_IGNORED_COLUMN_ID			= 3;
	private final static String SENTMSG_DELIVERED_COLUMN 		= "delivered";
	private final static int SENTMSG_DELIVERED_COLUMN_ID		= 4;
	private final static String SENTMSG_DELIVERY_DATE_COLUMN	= "delivery_date";
	private final static int SENTMSG_DELIVERY_DATE_COLUMN_ID	= 5;
	private final static String SENTMSG_TYPE_COLUMN				= "type";
	private final static int SENTMSG_TYPE_COLUMN_ID				= 6;
	private final static String SENTMSG_DELIVERY_REPORT_REQUESTED_COLUMN	= "delivery_report_requested";
	private final static int SENTMSG_DELIVERY_REPORT_REQUESTED_COLUMN_ID    = 7;
	private final static String SENTMSG_NOTIFIED_FOR_TIMEOUT_COLUMN	= "notified_for_timeout";
	private final static int SENTMSG_NOTIFIED_FOR_TIMEOUT_COLUMN_ID	= 8;
	private final static String SENTMSG_NOTIFIED_FOR_DELIVERY_COLUMN= "notified_for_delivery";
	private final static int SENTMSG_NOTIFIED_FOR_DELIVERY_COLUMN_ID= 9;
	private final static String SENTMSG_STATUS_COLUMN				= "status";
	private final static int SENTMSG_STATUS_COLUMN_ID				= 10;
	private final static String SENTMSG_DESTINATION_COLUMN			= "destination";
	private final static int SENTMSG_DESTINATION_COLUMN_ID			= 11;
	private final static String SENTMSG_BODY_COLUMN					= "body";
	private final static int SENTMSG_BODY_COLUMN_ID					= 12;
	private final static String SENTMSG_SENT_DATE_COLUMN			= "sent_date";
	private final static int SENTMSG_SENT_DATE_COLUMN_ID			= 13;
	
	/**
	 * Schema for the only table; booleans are stored as 0/1 integers and dates as epoch
	 * milliseconds, matching setContentValues.
	 */
	private static final String SENTMSG_CREATE_REQUEST = "create table " +
															SENTMSG_TABLE + " (" + SENTMSG_ID_COLUMN + " integer primary key autoincrement, " +
															SENTMSG_MSG_ID_COLUMN + " integer," + 
															SENTMSG_TIMEDOUT_COLUMN + " integer," +
															SENTMSG_IGNORED_COLUMN + " integer," +
															SENTMSG_DELIVERED_COLUMN + " integer," +
															SENTMSG_DELIVERY_DATE_COLUMN + " date," +
															SENTMSG_TYPE_COLUMN + " integer," +
															SENTMSG_DELIVERY_REPORT_REQUESTED_COLUMN + " integer," +
															SENTMSG_NOTIFIED_FOR_TIMEOUT_COLUMN + " integer," +
															SENTMSG_NOTIFIED_FOR_DELIVERY_COLUMN + " integer," +
															SENTMSG_STATUS_COLUMN + " integer," +
															SENTMSG_DESTINATION_COLUMN + " string," +
															SENTMSG_BODY_COLUMN + " string," +
															SENTMSG_SENT_DATE_COLUMN + " date" +
														");";

	
	/**
	 * Open helper that creates the table the first time the database file is opened; as an inner
	 * class it needs an enclosing SentMessagesDb.
	 */
	public class SentMsgDbOpenHelper extends SQLiteOpenHelper
	{
		public SentMsgDbOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory cursorfactory, int version)
		{
			super(context, name, cursorfactory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db)
		{
			db.execSQL(SENTMSG_CREATE_REQUEST);
		}
		
		/**
		 * With DB_VERSION at 1 no upgrade path runs; raising the version without adding one would
		 * keep the old schema.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
			//do nothing, only version 1 exists
		}
		
		@Override
		public void onOpen(SQLiteDatabase db)
		{
			super.onOpen(db);
		}
	}
	
	private SentMsgDbOpenHelper sentMsgDbOpenHelper;
	/**
	 * Set by open(); null until then, so every other method depends on open() having run.
	 */
	private SQLiteDatabase sentMsgDb;
	/**
	 * Serializes access to sentMsgDb across the public operations of this instance.
	 */
	private Lock sentMsgDbLock;
	
	/**
	 * Projection used by every query; its order defines the positional indexes in the _COLUMN_ID
	 * constants.
	 */
	private String[] m_columns =	{
										SENTMSG_ID_COLUMN,
										SENTMSG_MSG_ID_COLUMN,
										SENTMSG_TIMEDOUT_COLUMN,
										SENTMSG_IGNORED_COLUMN,
										SENTMSG_DELIVERED_COLUMN,
										SENTMSG_DELIVERY_DATE_COLUMN,
										SENTMSG_TYPE_COLUMN,
										SENTMSG_DELIVERY_REPORT_REQUESTED_COLUMN,
										SENTMSG_NOTIFIED_FOR_TIMEOUT_COLUMN,
										SENTMSG_NOTIFIED_FOR_DELIVERY_COLUMN,
										SENTMSG_STATUS_COLUMN,
										SENTMSG_DESTINATION_COLUMN,
										SENTMSG_BODY_COLUMN,
										SENTMSG_SENT_DATE_COLUMN,
									};
	
	public SentMessagesDb(Context ctx)
	{
		sentMsgDbOpenHelper = new SentMsgDbOpenHelper(ctx, DB_NAME, null, DB_VERSION);
		sentMsgDbLock = new ReentrantLock();
	}
	
	/**
	 * Gets a writable handle from the helper, creating the table on first use, and keeps it for
	 * all later calls.
	 */
	public SQLiteDatabase open()
	{
		sentMsgDb = sentMsgDbOpenHelper.getWritableDatabase();
		return sentMsgDb;
	}
	
	/**
	 * Closes the handle from open(); later calls need open() again.
	 */
	public void close()
	{
		sentMsgDb.close();
	}
	
	public SQLiteDatabase getDb()
	{
		return sentMsgDb;
	}
	
	/**
	 * Deletes every row; the result only reflects whether SQLiteDatabase.delete reported a
	 * non-zero count.
	 */
	public boolean removeAll()
	{
		boolean deleted;
		sentMsgDbLock.lock();
		deleted = sentMsgDb.delete(SENTMSG_TABLE, null, null) != 0;
		sentMsgDbLock.unlock();
		return deleted;
	}
	
	public boolean removeSentMsg(long id)
	{
		boolean deleted;
		sentMsgDbLock.lock();
		// The numeric id is concatenated into the where clause, e.g. id 7 gives "id = 7"; a
		// missing row makes the result false.
		deleted = sentMsgDb.delete(SENTMSG_TABLE, SENTMSG_ID_COLUMN + " = " + id, null) != 0;
		sentMsgDbLock.unlock();
		return deleted;
	}
	
	/**
	 * Finds the row with both the given provider message id and type code, e.g. msgId 42 with type
	 * 1 for SMS. If several rows match, only the first one the query returns is converted; no
	 * match yields null. The lock is released on both branches before returning.
	 */
	public SentMessage getSentMessage(long msgId, int msgType)
	{
		SentMessage sentMessage;
		
		sentMsgDbLock.lock();
		String[] whereArgs = {Long.toString(msgId), Integer.toString(msgType)};
		Cursor cursor = sentMsgDb.query(SENTMSG_TABLE, m_columns, SENTMSG_MSG_ID_COLUMN + "=? and " + SENTMSG_TYPE_COLUMN + "=?", whereArgs, null, null, null);
		if (cursor == null || cursor.getCount() == 0)
		{
			if (cursor != null)
				cursor.close();
			sentMessage = null;
			sentMsgDbLock.unlock();
		}
		else
		{
			cursor.moveToFirst();
			sentMessage = cursorToSentMessage(cursor);
			cursor.close();
			sentMsgDbLock.unlock();
		}
		return sentMessage;
	}
	
	/**
	 * Same lookup by table row id through a bound argument; returns null when no row has that id.
	 */
	public SentMessage getSentMessage(long id)
	{
		SentMessage sentMessage;
		
		sentMsgDbLock.lock();
		String[] whereArgs = {Long.toString(id)};
		Cursor cursor = sentMsgDb.query(SENTMSG_TABLE, m_columns, SENTMSG_ID_COLUMN + " = ?", whereArgs, null, null, null);
		if (cursor == null || cursor.getCount() == 0)
		{
			if (cursor != null)
				cursor.close();
			sentMessage = null;
			sentMsgDbLock.unlock();
		}
		else
		{
			cursor.moveToFirst();
			sentMessage = cursorToSentMessage(cursor);
			cursor.close();
			sentMsgDbLock.unlock();
		}
		return sentMessage;
	}
	
	/**
	 * Builds a SentMessage from the cursor's current row by column position, so the cursor must
	 * come from a query using m_columns. Flags count as true only when exactly 1, and an unknown
	 * type code becomes a null type.
	 */
	public SentMessage cursorToSentMessage(Cursor cursor)
	{
		SentMessage sentMessage = new SentMessage();
		sentMessage.setId(cursor.getLong(SENTMSG_ID_COLUMN_ID));
		sentMessage.setMsgId(cursor.getLong(SENTMSG_MSG_ID_COLUMN_ID));
		sentMessage.setTimedout(cursor.getInt(SENTMSG_TIMEDOUT_COLUMN_ID)==1);
		sentMessage.setIgnored(cursor.getInt(SENTMSG_IGNORED_COLUMN_ID)==1);
		sentMessage.setDelivered(cursor.getInt(SENTMSG_DELIVERED_COLUMN_ID)==1);
		sentMessage.setType(SentMessageType.fromValue(cursor.getInt(SENTMSG_TYPE_COLUMN_ID)));
		sentMessage.setDeliveryReportRequested(cursor.getInt(SENTMSG_DELIVERY_REPORT_REQUESTED_COLUMN_ID)==1);
		sentMessage.setNotifiedForTimeout(cursor.getInt(SENTMSG_NOTIFIED_FOR_TIMEOUT_COLUMN_ID)==1);
		sentMessage.setNotifiedForDeliveryStatus(cursor.getInt(SENTMSG_NOTIFIED_FOR_DELIVERY_COLUMN_ID)==1);
		sentMessage.setStatus(cursor.getInt(SENTMSG_STATUS_COLUMN_ID));
		// An empty destination or body is turned into null, so it reads the same as one that was
		// never written.
		if (cursor.getString(SENTMSG_DESTINATION_COLUMN_ID) == null || cursor.getString(SENTMSG_DESTINATION_COLUMN_ID).length()==0)
			sentMessage.setDestination(null);
		else
			sentMessage.setDestination(cursor.getString(SENTMSG_DESTINATION_COLUMN_ID));
		if (cursor.getString(SENTMSG_BODY_COLUMN_ID) == null || cursor.getString(SENTMSG_BODY_COLUMN_ID).length()==0)
			sentMessage.setBody(null);
		else
			sentMessage.setBody(cursor.getString(SENTMSG_BODY_COLUMN_ID));
		// Dates are stored as epoch milliseconds; a stored 0 becomes a null date, otherwise e.g.
		// 1000 becomes new Date(1000).
		if (cursor.getLong(SENTMSG_DELIVERY_DATE_COLUMN_ID) == 0)
			sentMessage.setDeliveryDate(null);
		else
			sentMessage.setDeliveryDate(new Date(cursor.getLong(SENTMSG_DELIVERY_DATE_COLUMN_ID)));
		if (cursor.getLong(SENTMSG_SENT_DATE_COLUMN_ID) == 0)
			sentMessage.setSentDate(null);
		else
			sentMessage.setSentDate(new Date(cursor.getLong(SENTMSG_SENT_DATE_COLUMN_ID)));
		
		return sentMessage;
	}
	
	/**
	 * Counts rows with no delivery date, the same selection getPendingSentMessages uses; 0 when
	 * there are none or the query returns no cursor.
	 */
	public int getPendingSentMessagesCount()
	{
		int count = 0;
		
		sentMsgDbLock.lock();
		Cursor cursor = sentMsgDb.query(SENTMSG_TABLE, m_columns, SENTMSG_DELIVERY_DATE_COLUMN + " IS NULL", null, null, null, null);
		if (cursor == null || cursor.getCount() == 0)
		{
			if (cursor != null)
				cursor.close();
			count = 0;
			sentMsgDbLock.unlock();
		}
		else
		{
			cursor.moveToFirst();
			count = cursor.getCount();
			cursor.close();
			sentMsgDbLock.unlock();
		}
		return count;
	}
	
	/**
	 * Returns every row whose delivery_date is NULL, i.e. never stored with a date, or null
	 * instead of an empty list when none exist, so callers must check for null.
	 */
	public ArrayList<SentMessage> getPendingSentMessages()
	{
		ArrayList<SentMessage> sentMessages;
		
		sentMsgDbLock.lock();
		Cursor cursor = sentMsgDb.query(SENTMSG_TABLE, m_columns, SENTMSG_DELIVERY_DATE_COLUMN + " IS NULL", null, null, null, null);
		if (cursor == null || cursor.getCount() == 0)
		{
			if (cursor != null)
				cursor.close();
			sentMessages = null;
			sentMsgDbLock.unlock();
		}
		else
		{
			cursor.moveToFirst();
			sentMessages = new ArrayList<SentMessage>();
			cursorToSentMessages(cursor, sentMessages);
			cursor.close();
			sentMsgDbLock.unlock();
		}
		return sentMessages;
	}
	
	/**
	 * Returns all rows in whatever order the query yields, or null when the table is empty.
	 */
	public ArrayList<SentMessage> getSentMessages()
	{
		ArrayList<SentMessage> sentMessages;
		
		sentMsgDbLock.lock();
		Cursor cursor = sentMsgDb.query(SENTMSG_TABLE, m_columns, null, null, null, null, null);
		if (cursor == null || cursor.getCount() == 0)
		{
			if (cursor != null)
				cursor.close();
			sentMessages = null;
			sentMsgDbLock.unlock();
		}
		else
		{
			cursor.moveToFirst();
			sentMessages = new ArrayList<SentMessage>();
			cursorToSentMessages(cursor, sentMessages);
			cursor.close();
			sentMsgDbLock.unlock();
		}
		return sentMessages;
	}
	
	/**
	 * Uses do-while, so the cursor must already sit on a valid first row; both callers check
	 * getCount() and call moveToFirst() before this.
	 */
	private void cursorToSentMessages(Cursor cursor, ArrayList<SentMessage> sentMessages)
	{
		do
		{
			SentMessage sentMessage = cursorToSentMessage(cursor);
			sentMessages.add(sentMessage);
		} while(cursor.moveToNext());
	}
	
	/**
	 * Inserts the record as a new row; insert returns -1 on failure, otherwise the new row id,
	 * which is written back into sentMessage so later updates can find the row. E.g. a returned 5
	 * sets getId() to 5.
	 */
	public boolean insertSentMessage(SentMessage sentMessage)
	{
		boolean insertOK;
		
		sentMsgDbLock.lock();
		ContentValues values = setContentValues(sentMessage);
		long ret = sentMsgDb.insert(SENTMSG_TABLE, null, values);
		insertOK = ret != -1;
		if (insertOK == false)
		{
			sentMsgDbLock.unlock();
		}
		else
		{
			sentMessage.setId(ret);
			sentMsgDbLock.unlock();
		}
		return insertOK;
	}
	
	/**
	 * Overwrites the row whose id equals sentMessage.getId(); false when no row has that id, as
	 * for a record never inserted (id 0).
	 */
	public boolean updateSentMessage(SentMessage sentMessage)
	{
		boolean updateOK;
		
		sentMsgDbLock.lock();
		ContentValues values = setContentValues(sentMessage);
		updateOK = sentMsgDb.update(SENTMSG_TABLE, values, SENTMSG_ID_COLUMN + " = " + sentMessage.getId(), null) != 0;
		sentMsgDbLock.unlock();
		return updateOK;
	}
	
	/**
	 * Builds the column values for insert and update. The id column is never included, so insert
	 * lets SQLite assign it. Null strings and dates are left out, so on insert those columns stay
	 * NULL, but on update the previously stored values remain rather than being cleared.
	 */
	private ContentValues setContentValues(SentMessage sentMessage)
	{
		ContentValues values = new ContentValues();
		values.put(SENTMSG_MSG_ID_COLUMN, sentMessage.getMsgId());
		values.put(SENTMSG_TIMEDOUT_COLUMN, (sentMessage.getTimedout() ? 1 : 0));
		values.put(SENTMSG_IGNORED_COLUMN, (sentMessage.getIgnored() ? 1 : 0));
		values.put(SENTMSG_DELIVERED_COLUMN, (sentMessage.getDelivered() ? 1 : 0));
		values.put(SENTMSG_TYPE_COLUMN, sentMessage.getType().getValue());
		values.put(SENTMSG_DELIVERY_REPORT_REQUESTED_COLUMN, (sentMessage.getDeliveryReportRequested() ? 1 : 0));
		values.put(SENTMSG_NOTIFIED_FOR_TIMEOUT_COLUMN, (sentMessage.getNotifiedForTimeout() ? 1 : 0));
		values.put(SENTMSG_NOTIFIED_FOR_DELIVERY_COLUMN, (sentMessage.getNotifiedForDeliveryStatus() ? 1 : 0));
		values.put(SENTMSG_STATUS_COLUMN, sentMessage.getStatus());
		if (sentMessage.getDestination() != null)
			values.put(SENTMSG_DESTINATION_COLUMN, sentMessage.getDestination());
		if (sentMessage.getBody() != null)
			values.put(SENTMSG_BODY_COLUMN, sentMessage.getBody());
		// Dates go in as epoch milliseconds via getTime(), the form cursorToSentMessage reads
		// back.
		if (sentMessage.getDeliveryDate() != null)
			values.put(SENTMSG_DELIVERY_DATE_COLUMN, sentMessage.getDeliveryDate().getTime());
		if (sentMessage.getSentDate() != null)
			values.put(SENTMSG_SENT_DATE_COLUMN, sentMessage.getSentDate().getTime());
		
		return values;
	}
}
