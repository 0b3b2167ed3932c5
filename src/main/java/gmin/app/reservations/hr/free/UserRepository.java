/*
 * Reads customers from the user table. getUser opens and closes its own DatabaseHelper to read a
 * single row. getCustomerRows reads through the caller's helper and leaves it open for the caller
 * to close.
 */
package gmin.app.reservations.hr.free;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;

/**
 * Reads customers (the user table).
 */
public class UserRepository {
	
	/** the customer's row keyed by column name, or null when no row has this id. */
	public static ContentValues getUser(Context context, long id) {
		Resources r = context.getResources();
		ContentValues cv = null;
		
		String[] columns = new String[]{ "_id",
				r.getString(R.string.tc_user_surname),
				r.getString(R.string.tc_user_name),
				r.getString(R.string.tc_user_tel_no),
				r.getString(R.string.tc_user_email),
				r.getString(R.string.tc_user_address),
				r.getString(R.string.tc_user_note),
				r.getString(R.string.tc_user_group_id),
				r.getString(R.string.tc_user_phonebook_id)
		};
		
		DatabaseHelper dbHelper = new DatabaseHelper(context);
		Cursor c = dbHelper.getReadableDatabase().query(r.getString(R.string.db_tbl_user), columns,
				"_id = ?", new String[]{ "" + id }, null, null, null, null);
		if (c.moveToFirst()) {
			cv = new ContentValues();
			cv.put("_id", c.getLong(c.getColumnIndex("_id")));
			// Indexes 1 to 6 are the text columns, surname through note; the two ids after them
			// are put as integers.
			for (int i = 1; i <= 6; i++) {
				cv.put(columns[i], c.getString(c.getColumnIndex(columns[i])));
			}
			// callers cast the group id to Integer
			cv.put(columns[7], c.getInt(c.getColumnIndex(columns[7])));
			cv.put(columns[8], c.getInt(c.getColumnIndex(columns[8])));
		}
		c.close();
		// The helper was created in this method, so it is closed here after its cursor.
		dbHelper.close();
		return cv;
	}
	
	/** one "id|surname|name|phone" row per customer, by surname and name; null when there are none. */
	public static String[] getCustomerRows(Context context, DatabaseHelper dbHelper) {
		Resources r = context.getResources();
		String[] rows = null;
		
		String surnameCol = r.getString(R.string.tc_user_surname);
		String nameCol = r.getString(R.string.tc_user_name);
		String telCol = r.getString(R.string.tc_user_tel_no);
		
		Cursor c = dbHelper.getReadableDatabase().query(r.getString(R.string.db_tbl_user),
				new String[]{ "_id", surnameCol, nameCol, telCol }, null, null, null, null,
				surnameCol + ", " + nameCol, null);
		if (c.moveToFirst()) {
			// The array is sized from the row count, and getPosition runs from 0 to count-1, so
			// each row lands at its sorted place.
			rows = new String[c.getCount()];
			do {
				// Fields are joined with "|". String concatenation appends a NULL column as the
				// text null.
				rows[c.getPosition()] = c.getLong(c.getColumnIndex("_id"))
						+ "|" + c.getString(c.getColumnIndex(surnameCol))
						+ "|" + c.getString(c.getColumnIndex(nameCol))
						+ "|" + c.getString(c.getColumnIndex(telCol));
			} while (c.moveToNext());
		}
		c.close();
		return rows;
	}
}
