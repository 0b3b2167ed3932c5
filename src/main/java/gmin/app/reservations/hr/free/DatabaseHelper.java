/*
 * Opens reservations.db through SQLiteOpenHelper, which calls onCreate only when the database does
 * not exist yet. Table and column names come from string resources, and every table gets an
 * autoincrement _id key. Because the version passed is always 1, onUpgrade is never triggered by
 * this helper.
 */
package gmin.app.reservations.hr.free;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's database, version 1. onCreate makes the config, user, servant and appointment tables;
 * CsAppStartActivity.createSchema adds the later columns and the cuphoto and todotask tables.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	
	private static final String DB_NAME = "reservations.db";
	/**
	 * Kept for the getString calls in onCreate, which run later, when the database is first
	 * opened.
	 */
	private Context context;
	
	public DatabaseHelper(Context context) {
		// A null factory means the default cursor factory; 1 is the schema version.
		super(context, DB_NAME, null, 1);
		this.context = context;
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		
		// Config is a plain name/value table of texts; AppConfigActivity updates values by
		// matching the name.
		db.execSQL("CREATE TABLE " + context.getString(R.string.db_tbl_config)
				+ "("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ context.getString(R.string.tc_cfg_param_name) + " TEXT,"
				+ context.getString(R.string.tc_cfg_param_value) + " TEXT"
				+ " )");
		
		// Columns left out of an insert get empty text, or -1 for the two ids, instead of NULL.
		db.execSQL("CREATE TABLE " + context.getString(R.string.db_tbl_user)
				+ "("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ context.getString(R.string.tc_user_surname) + " TEXT DEFAULT '',"
				+ context.getString(R.string.tc_user_name) + " TEXT DEFAULT '',"
				+ context.getString(R.string.tc_user_tel_no) + " TEXT DEFAULT '',"
				+ context.getString(R.string.tc_user_email) + " TEXT DEFAULT '',"
				+ context.getString(R.string.tc_user_note) + " TEXT DEFAULT '',"
				+ context.getString(R.string.tc_user_group_id) + " INTEGER DEFAULT -1,"
				+ context.getString(R.string.tc_user_phonebook_id) + " INTEGER DEFAULT -1"
				+ " )");
		
		// New servants default to not default and available; DefaultServantStore finds the default
		// by looking for is_default = 1.
		db.execSQL("CREATE TABLE " + context.getString(R.string.db_tbl_servant)
				+ "("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ context.getString(R.string.tc_servant_name) + " TEXT DEFAULT '',"
				+ context.getString(R.string.tc_servant_surname) + " TEXT DEFAULT '',"
				+ context.getString(R.string.tc_servant_is_default) + " INTEGER DEFAULT 0,"
				+ context.getString(R.string.tc_servant_available) + " INTEGER DEFAULT 1,"
				+ context.getString(R.string.tc_servant_const_id) + " INTEGER DEFAULT -1"
				+ " )");
		
		// Date and time are stored as separate integers. Duration defaults to 0, and the other
		// numeric fields default to -1.
		db.execSQL("CREATE TABLE " + context.getString(R.string.db_tbl_appointment)
				+ "("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ context.getString(R.string.tc_appointment_year) + " INTEGER DEFAULT -1,"
				+ context.getString(R.string.tc_appointment_month) + " INTEGER DEFAULT -1,"
				+ context.getString(R.string.tc_appointment_day) + " INTEGER DEFAULT -1,"
				+ context.getString(R.string.tc_appointment_hour) + " INTEGER DEFAULT -1,"
				+ context.getString(R.string.tc_appointment_minute) + " INTEGER DEFAULT -1,"
				+ context.getString(R.string.tc_appointment_duration) + " INTEGER DEFAULT 0,"
				+ context.getString(R.string.tc_appointment_state) + " INTEGER DEFAULT -1,"
				+ context.getString(R.string.tc_appointment_user_id) + " INTEGER DEFAULT -1,"
				+ context.getString(R.string.tc_appointment_servant_id) + " INTEGER DEFAULT -1,"
				+ context.getString(R.string.tc_appointment_note) + " TEXT DEFAULT ''"
				+ " )");
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// only version 1 exists; CsAppStartActivity.createSchema brings older tables up to date
	}
}
