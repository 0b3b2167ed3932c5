/*
 * STAND-IN, not app code: a small in-memory replacement for the phone's contacts provider
 * (authority ContactsContract.AUTHORITY, "com.android.contacts"), which Robolectric does not have.
 * It serves exactly what gmin.app.reservations.hr.free.ContactsHelper does: inserts into
 * raw_contacts and data (in one applyBatch, data rows back-referencing the raw contact), updates of
 * data rows selected by contact_id and mimetype, deletes of raw contacts selected by contact_id
 * (their data rows go with them), and queries of data rows, which carry contact_id and
 * raw_contact_id. Each raw contact gets a contact of its own, as with aggregation disabled.
 * Storage is an in-memory SQLite database, so it lasts as long as the provider instance.
 */
package com.android.providers.contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.ContactsContract;

public class ContactsProviderStub extends ContentProvider {

	private static final int RAW_CONTACTS = 1;
	private static final int DATA = 2;

	private static final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		matcher.addURI(ContactsContract.AUTHORITY, "raw_contacts", RAW_CONTACTS);
		matcher.addURI(ContactsContract.AUTHORITY, "data", DATA);
	}

	private SQLiteOpenHelper dbHelper;

	@Override
	public boolean onCreate() {
		// no file name: the database lives in memory
		dbHelper = new SQLiteOpenHelper(getContext(), null, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT)");
				db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER,"
						+ " account_type TEXT, account_name TEXT, aggregation_mode INTEGER)");
				db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER, mimetype TEXT,"
						+ " data1, data2, data3, data4, data5, data6, data7, data8, data9, data10,"
						+ " data11, data12, data13, data14, data15)");
				// data rows as the provider shows them: with the contact of their raw contact
				db.execSQL("CREATE VIEW view_data AS SELECT data.*, raw_contacts.contact_id AS contact_id"
						+ " FROM data JOIN raw_contacts ON data.raw_contact_id = raw_contacts._id");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	/**
	 * None of insert, update or delete calls notifyChange here, whereas the real contacts provider
	 * notifies observers of changed URIs.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		switch (matcher.match(uri)) {
		case RAW_CONTACTS: {
			long contactId = db.insertOrThrow("contacts", "_id", new ContentValues());
			ContentValues rawValues = new ContentValues(values);
			rawValues.put(ContactsContract.RawContacts.CONTACT_ID, contactId);
			long rawId = db.insertOrThrow("raw_contacts", null, rawValues);
			return ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI, rawId);
		}
		case DATA: {
			long dataId = db.insertOrThrow("data", null, values);
			return ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, dataId);
		}
		default:
			throw new IllegalArgumentException("not served: " + uri);
		}
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		if (matcher.match(uri) != DATA) throw new IllegalArgumentException("not served: " + uri);
		// the selection names view columns (contact_id), so the rows are picked through the view
		return dbHelper.getWritableDatabase().update("data", values,
				"_id IN (SELECT _id FROM view_data WHERE " + selection + ")", selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		if (matcher.match(uri) != RAW_CONTACTS) throw new IllegalArgumentException("not served: " + uri);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.delete("data", "raw_contact_id IN (SELECT _id FROM raw_contacts WHERE " + selection + ")", selectionArgs);
		// Rows are removed outright here; the real provider, for callers that are not sync
		// adapters, only marks raw contacts as deleted.
		int count = db.delete("raw_contacts", selection, selectionArgs);
		db.delete("contacts", "_id NOT IN (SELECT contact_id FROM raw_contacts)", null);
		return count;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		if (matcher.match(uri) != DATA) throw new IllegalArgumentException("not served: " + uri);
		return dbHelper.getReadableDatabase().query("view_data", projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public String getType(Uri uri) {
		// This gives null, whereas the real contacts provider returns a MIME type for its
		// raw_contacts and data URIs.
		return null;
	}
}
