/*
 * Wraps reads and writes on the appointment table. columns builds the column list from string
 * resources, and readRow turns a cursor row into typed ContentValues. getAppointment and
 * getAppointments combine the two to return one row or a list of ContextHolder. Every method works
 * on the caller's DatabaseHelper and leaves closing it to the caller. delete removes a customer's
 * appointments before the customer row.
 */
package gmin.app.reservations.hr.free;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;

import java.util.ArrayList;

/**
 * Reads and changes appointment rows by id, and deletes a customer with its appointments.
 */
public class AppointmentQuery {
	
	/** userId value of getAppointments that selects the appointments of every customer */
	private static final long ALL_USERS = -9999;
	
	/**
	 * The order matters because readRow treats the last three entries as text, so a new numeric
	 * column must go before the title and the two notes.
	 */
	private static String[] columns(Context context) {
		Resources r = context.getResources();
		return new String[]{ "_id",
				r.getString(R.string.tc_appointment_year),
				r.getString(R.string.tc_appointment_month),
				r.getString(R.string.tc_appointment_day),
				r.getString(R.string.tc_appointment_hour),
				r.getString(R.string.tc_appointment_minute),
				r.getString(R.string.tc_appointment_duration),
				r.getString(R.string.tc_appointment_state),
				r.getString(R.string.tc_appointment_user_id),
				r.getString(R.string.tc_appointment_servant_id),
				r.getString(R.string.tc_reminder_minutes),
				r.getString(R.string.tc_reminder_mode),
				r.getString(R.string.tc_sms_reminder_mode),
				r.getString(R.string.tc_appointment_title),
				r.getString(R.string.tc_appointment_note),
				r.getString(R.string.tc_rsv_progress_note)
		};
	}
	
	/** the cursor's current row keyed by column name: ids as Long, other numbers as Integer, the last three texts as String. */
	private static ContentValues readRow(Cursor c, String[] columns) {
		ContentValues cv = new ContentValues();
		for (int i = 0; i < columns.length; i++) {
			int idx = c.getColumnIndex(columns[i]);
			// Rule by position: the last three columns are read as strings whatever their names.
			if (i >= columns.length - 3) {
				cv.put(columns[i], c.getString(idx));
			} else if (columns[i].endsWith("_id")) {
				cv.put(columns[i], c.getLong(idx));
			} else {
				cv.put(columns[i], c.getInt(idx));
			}
		}
		return cv;
	}
	
	/** the appointment's row incl. note and progress note, or null when no row has this id. */
	public static ContentValues getAppointment(long id, Context context, DatabaseHelper dbHelper) {
		ContentValues cv = null;
		String[] columns = columns(context);
		Cursor c = dbHelper.getReadableDatabase().query(context.getResources().getString(R.string.db_tbl_appointment),
				columns, "_id = ?", new String[]{ "" + id }, null, null, null, null);
		// moveToFirst returns false on an empty result, so cv stays null.
		if (c.moveToFirst()) {
			cv = readRow(c, columns);
		}
		c.close();
		return cv;
	}
	
	/** the appointments of the customer userId (ALL_USERS: of every customer), by row id. */
	public static ArrayList<ContextHolder> getAppointments(long userId, Context context, DatabaseHelper dbHelper) {
		ArrayList<ContextHolder> list = new ArrayList<ContextHolder>();
		String[] columns = columns(context);
		String where = null;
		String[] whereArgs = null;
		// ALL_USERS drops the where clause so every row is returned. Any other id filters on the
		// customer column, and an id with no appointments gives an empty list.
		if (userId != ALL_USERS) {
			where = context.getResources().getString(R.string.tc_appointment_user_id) + " = ?";
			whereArgs = new String[]{ "" + userId };
		}
		Cursor c = dbHelper.getReadableDatabase().query(context.getResources().getString(R.string.db_tbl_appointment),
				columns, where, whereArgs, null, null, "_id", null);
		if (c.moveToFirst()) {
			do {
				list.add(new ContextHolder(c.getLong(c.getColumnIndex("_id")), readRow(c, columns), context));
			} while (c.moveToNext());
		}
		c.close();
		return list;
	}
	
	/** writes values into the appointment's row; returns the number of rows changed. */
	public static int updateAppointment(long id, ContentValues values, Context context, DatabaseHelper dbHelper) {
		// Returns 0 when no row has this id; values may hold any subset of the columns.
		return dbHelper.getWritableDatabase().update(context.getResources().getString(R.string.db_tbl_appointment),
				values, "_id = ?", new String[]{ "" + id });
	}
	
	/** deletes the customer's appointments, then the customer. */
	public static void delete(long userId, Context context, DatabaseHelper dbHelper) {
		Resources r = context.getResources();
		String[] whereArgs = new String[]{ "" + userId };
		// Appointments are deleted first, so none is left pointing at a removed customer. Both
		// deletes bind the same argument, matched against the user id column in one table and
		// against _id in the other.
		dbHelper.getWritableDatabase().delete(r.getString(R.string.db_tbl_appointment),
				r.getString(R.string.tc_appointment_user_id) + " = ?", whereArgs);
		dbHelper.getWritableDatabase().delete(r.getString(R.string.db_tbl_user), "_id = ?", whereArgs);
	}
}
