/*
 * Three static lookups, each opening and closing its own DatabaseHelper on the given context, so
 * callers never hold a connection. getServant returns one row, getDefaultServantId returns the
 * first default servant, and loadServants returns every name keyed by row id.
 */
package gmin.app.reservations.hr.free;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;

/**
 * Reads the services (the servant table). Servants are addressed by their row id, the id a
 * customer's group id and an appointment's servant id hold.
 */
public class DefaultServantStore {
	
	/** the servant's row keyed by column name, or null when no row has this id. */
	public static ContentValues getServant(Context context, long id) {
		Resources r = context.getResources();
		ContentValues cv = null;
		
		String[] columns = new String[]{ "_id",
				r.getString(R.string.tc_servant_name),
				r.getString(R.string.tc_servant_surname),
				r.getString(R.string.tc_servant_is_default),
				r.getString(R.string.tc_servant_available),
				r.getString(R.string.tc_servant_const_id)
		};
		
		DatabaseHelper dbHelper = new DatabaseHelper(context);
		Cursor c = dbHelper.getReadableDatabase().query(r.getString(R.string.db_tbl_servant), columns,
				"_id = ?", new String[]{ "" + id }, null, null, null, null);
		if (c.moveToFirst()) {
			cv = new ContentValues();
			// Values are stored by column type: the id as long, the two names as String, and the
			// flags and const id as int.
			cv.put(columns[0], c.getLong(c.getColumnIndex(columns[0])));
			cv.put(columns[1], c.getString(c.getColumnIndex(columns[1])));
			cv.put(columns[2], c.getString(c.getColumnIndex(columns[2])));
			cv.put(columns[3], c.getInt(c.getColumnIndex(columns[3])));
			cv.put(columns[4], c.getInt(c.getColumnIndex(columns[4])));
			cv.put(columns[5], c.getInt(c.getColumnIndex(columns[5])));
		}
		c.close();
		dbHelper.close();
		return cv;
	}
	
	/** row id of the servant marked default, or UNKNOWN_ID when none is. */
	public static long getDefaultServantId(Context context) {
		Resources r = context.getResources();
		// Returned unchanged when no row matches.
		long id = r.getInteger(R.integer.UNKNOWN_ID);
		
		DatabaseHelper dbHelper = new DatabaseHelper(context);
		// When several rows are marked default, ordering by _id with a limit of 1 returns the
		// lowest id.
		Cursor c = dbHelper.getReadableDatabase().query(r.getString(R.string.db_tbl_servant),
				new String[]{ "_id" }, r.getString(R.string.tc_servant_is_default) + " = ?", new String[]{ "1" },
				null, null, "_id", "1");
		if (c.moveToFirst()) {
			id = c.getLong(c.getColumnIndex("_id"));
		}
		c.close();
		dbHelper.close();
		return id;
	}
	
	/** every servant as row id -> "surname name", by row id. */
	public static IdNameMap loadServants(Context context) {
		Resources r = context.getResources();
		IdNameMap servants = new IdNameMap();
		
		String nameCol = r.getString(R.string.tc_servant_name);
		String surnameCol = r.getString(R.string.tc_servant_surname);
		
		DatabaseHelper dbHelper = new DatabaseHelper(context);
		Cursor c = dbHelper.getReadableDatabase().query(r.getString(R.string.db_tbl_servant),
				new String[]{ "_id", nameCol, surnameCol }, null, null, null, null, "_id", null);
		if (c.moveToFirst()) {
			do {
				// trim removes the joining space when one part is empty; for example, an empty
				// surname and the name Anna give Anna.
				servants.put(c.getLong(c.getColumnIndex("_id")),
						(c.getString(c.getColumnIndex(surnameCol)) + " " + c.getString(c.getColumnIndex(nameCol))).trim());
			} while (c.moveToNext());
		}
		c.close();
		dbHelper.close();
		return servants;
	}
}
