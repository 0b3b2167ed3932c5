/*
 * Reads the whole config table into a name-to-value map, using a short-lived database helper that
 * is closed before returning.
 */
package gmin.app.reservations.hr.free;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

/**
 * The config table: one row per setting, name and value as text.
 */
public class SettingsStore {
	
	private Context context;
	
	public SettingsStore(Context context) {
		this.context = context;
	}
	
	/** every config row as name -> value; empty when there are none. */
	public static ContentValues loadSettings(Context context) {
		ContentValues cv = new ContentValues();
		String nameCol = context.getResources().getString(R.string.tc_cfg_param_name);
		String valueCol = context.getResources().getString(R.string.tc_cfg_param_value);
		
		DatabaseHelper dbHelper = new DatabaseHelper(context);
		Cursor c = dbHelper.getReadableDatabase().query(context.getResources().getString(R.string.db_tbl_config),
				new String[]{ nameCol, valueCol }, null, null, null, null, null, null);
		// moveToFirst fails on an empty table, so the loop is skipped and an empty map is
		// returned.
		if (c.moveToFirst()) {
			do {
				// A name stored twice keeps the value of the last row read, since put replaces the
				// earlier value.
				cv.put(c.getString(c.getColumnIndex(nameCol)), c.getString(c.getColumnIndex(valueCol)));
			} while (c.moveToNext());
		}
		c.close();
		dbHelper.close();
		return cv;
	}
}
