// Stand-in for the phone's contacts store (authority "com.android.contacts"): it answers a phone
// lookup by exact number with the contact's display_name and _id, and a contact's photo directory
// with the stored photo. Contacts are added with insert (display_name, number, photo).
package stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

public class ContactsStore extends ContentProvider {
	private SQLiteDatabase m_db;

	@Override
	public boolean onCreate() {
		m_db = SQLiteDatabase.create(null);
		m_db.execSQL("create table contacts (_id integer primary key autoincrement, display_name text,"
				+ " number text, photo blob)");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// phone_lookup/<number> or contacts/<id>/photo
		if ("phone_lookup".equals(uri.getPathSegments().get(0))) {
			return m_db.query("contacts", new String[] {"_id", "display_name"}, "number=?",
					new String[] {uri.getLastPathSegment()}, null, null, null);
		}
		return m_db.query("contacts", new String[] {"photo as " + ContactsContract.CommonDataKinds.Photo.PHOTO},
				"_id=?", new String[] {uri.getPathSegments().get(1)}, null, null, null);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI,
				Long.toString(m_db.insert("contacts", null, values)));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
