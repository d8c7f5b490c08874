// Stand-in for the phone's SMS store (authority "sms"): a table with the columns that the app
// reads, answered newest first when no sort order is given, as the phone's store answers. Every
// change notifies the observers of content://sms.
package stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class SmsStore extends ContentProvider {
	private static final Uri SMS_URI = Uri.parse("content://sms");
	private SQLiteDatabase m_db;

	@Override
	public boolean onCreate() {
		m_db = SQLiteDatabase.create(null);
		m_db.execSQL("create table sms (_id integer primary key autoincrement, thread_id integer default 1,"
				+ " protocol integer, address text, person integer, date integer, read integer default 1,"
				+ " status integer default -1, type integer, reply_path_present integer default 0,"
				+ " subject text, body text, error_code integer default 0, locked integer default 0,"
				+ " seen integer default 1)");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return m_db.query("sms", projection, selection, selectionArgs, null, null,
				sortOrder == null ? "date DESC, _id DESC" : sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = m_db.insert("sms", null, values);
		notifyChange();
		return Uri.withAppendedPath(SMS_URI, Long.toString(id));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = m_db.update("sms", values, selection, selectionArgs);
		notifyChange();
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = m_db.delete("sms", selection, selectionArgs);
		notifyChange();
		return count;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	private void notifyChange() {
		getContext().getContentResolver().notifyChange(SMS_URI, null);
	}
}
