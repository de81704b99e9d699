/*
 * Stand-in for the phone's contacts provider (authority com.android.contacts), which Robolectric doesn't have.
 * Kept in memory: contacts are written as the contacts app writes them (a raw contact, then its name and e-mail
 * data rows) and read back through ContactsContract.Contacts.CONTENT_URI and CommonDataKinds.Email.CONTENT_URI.
 * The phone stand-in registers it at start; Phone.contact(name, email) adds one.
 */
package stubs.phone;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

public class Contacts extends ContentProvider {

	private SQLiteDatabase db;

	/** Adds a contact with one e-mail, as the contacts app does */
	public static void add(ContentResolver resolver, String name, String email) {
		long id = ContentUris.parseId(resolver.insert(RawContacts.CONTENT_URI, new ContentValues()));
		ContentValues values = new ContentValues();
		values.put(Data.RAW_CONTACT_ID, id);
		values.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
		values.put(StructuredName.DISPLAY_NAME, name);
		resolver.insert(Data.CONTENT_URI, values);
		values.put(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE);
		values.put(Email.ADDRESS, email);
		resolver.insert(Data.CONTENT_URI, values);
	}

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT)");
		db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER, mimetype TEXT, data1 TEXT)");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		String path = uri.getPath();
		if (path.equals("/contacts"))
			return db.query("contacts", projection, selection, args, null, null, sortOrder);
		// Email rows here have only _id, contact_id, mimetype and data1; the contacts provider's
		// also carry the contact's columns, such as its display name.
		if (path.equals("/data/emails"))
			return db.query("data", projection, "mimetype = '" + Email.CONTENT_ITEM_TYPE + "'"
					+ (selection == null ? "" : " AND (" + selection + ")"), args, null, null, sortOrder);
		throw new IllegalArgumentException("not kept here: " + uri);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (uri.getPath().equals("/raw_contacts"))
			return ContentUris.withAppendedId(uri, db.insert("contacts", "display_name", new ContentValues()));
		ContentValues row = new ContentValues();
		row.put("contact_id", values.getAsLong(Data.RAW_CONTACT_ID));
		row.put("mimetype", values.getAsString(Data.MIMETYPE));
		row.put("data1", values.getAsString(Data.DATA1));
		if (StructuredName.CONTENT_ITEM_TYPE.equals(values.getAsString(Data.MIMETYPE))) {
			ContentValues name = new ContentValues();
			name.put("display_name", values.getAsString(StructuredName.DISPLAY_NAME));
			db.update("contacts", name, "_id = ?", new String[] { String.valueOf(values.getAsLong(Data.RAW_CONTACT_ID)) });
		}
		return ContentUris.withAppendedId(uri, db.insert("data", null, row));
	}

	@Override
	public String getType(Uri uri) {
		// Null for every URI in this stub, unlike the contacts provider, which gives each URI's
		// MIME type.
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		// Deletes nothing and returns 0, unlike the contacts provider.
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		// Updates nothing and returns 0, unlike the contacts provider.
		return 0;
	}
}
