/*
 * Seeds the config and servant tables at start. Each default key is inserted only when the
 * snapshot from SettingsStore.loadSettings lacks it. The fifteen default services are inserted
 * only when the servant table has no row.
 */
package gmin.app.reservations.hr.free;

import android.app.Activity;
import android.content.ContentValues;
import android.content.res.Resources;
import android.database.Cursor;

import java.util.Locale;

/**
 * Puts the config defaults and the services a fresh database lacks. Stored values are never
 * overwritten, so it may run on every start.
 */
public class StartupHelper {
	
	/**
	 * Presence is judged by the settings passed in, not by a fresh read of the table.
	 * insertOrThrow makes a failed insert raise an SQLException instead of returning -1.
	 */
	private static void putIfAbsent(Activity activity, DatabaseHelper dbHelper, ContentValues settings, int keyResId, String value) {
		String key = activity.getResources().getString(keyResId);
		if ( ! settings.containsKey(key) ) {
			ContentValues itemValues = new ContentValues();
			itemValues.put( activity.getResources().getString(R.string.tc_cfg_param_name), key );
			itemValues.put( activity.getResources().getString(R.string.tc_cfg_param_value), value );
			dbHelper.getWritableDatabase().insertOrThrow(activity.getResources().getString(R.string.db_tbl_config), null, itemValues );
		}
	}
	
	/**
	 * The keys CsAppStartActivity.createSchema puts (use as label, view days, backup path, use GSM,
	 * reminder tone and volume, ...) are left to it. The 15 services, const ids 1..15 with the first
	 * as default, are added only when the servant table is empty.
	 */
	public static void checkStartup(Activity activity, DatabaseHelper dbHelper) {
		Resources r = activity.getResources();
		ContentValues settings = SettingsStore.loadSettings(activity);
		
		putIfAbsent(activity, dbHelper, settings, R.string.app_cfg_param_time_slot_size, "30");
		putIfAbsent(activity, dbHelper, settings, R.string.app_cfg_param_show_from_hour, "8:00");
		putIfAbsent(activity, dbHelper, settings, R.string.app_cfg_param_show_to_hour, "18:00");
		putIfAbsent(activity, dbHelper, settings, R.string.app_cfg_param_show_days, "1,2,3,4,5,6");
		// ALWAYS keeps past appointments (see CsAppMl21Activity.getKeepDays)
		putIfAbsent(activity, dbHelper, settings, R.string.app_cfg_param_keep_days, "ALWAYS");
		// Stores the device language at first start, for example "en"; later runs keep whatever is
		// stored.
		putIfAbsent(activity, dbHelper, settings, R.string.app_cfg_param_language, Locale.getDefault().getLanguage());
		putIfAbsent(activity, dbHelper, settings, R.string.app_cfg_param_sms_sign, "");
		putIfAbsent(activity, dbHelper, settings, R.string.app_cfg_param_show_create_user_photo_dlg, "true");
		putIfAbsent(activity, dbHelper, settings, R.string.app_cfg_param_email_contact_ids, "");
		
		String servantTbl = r.getString(R.string.db_tbl_servant);
		// A limit of "1" is used because one row is enough to tell whether the table is empty.
		Cursor c = dbHelper.getReadableDatabase().query(servantTbl, new String[]{ "_id" }, null, null, null, null, null, "1");
		boolean noServants = ! c.moveToFirst();
		c.close();
		if (noServants) {
			ContentValues itemValues = new ContentValues();
			// SERVANT1_CONST_ID .. SERVANT15_CONST_ID are 1 .. 15
			for (int constId = 1; constId <= 15; constId++) {
				// One ContentValues is reused for all fifteen inserts, and clear drops the
				// previous row's values first.
				itemValues.clear();
				// The name comes from a format resource with constId as its argument, so the
				// services get numbered names 1 to 15.
				itemValues.put( r.getString(R.string.tc_servant_name), r.getString(R.string.text_default_service_name, constId) );
				itemValues.put( r.getString(R.string.tc_servant_surname), "" );
				// Exactly one service, constId 1, is the default, and all of them start available.
				itemValues.put( r.getString(R.string.tc_servant_is_default), constId == 1 ? 1 : 0 );
				itemValues.put( r.getString(R.string.tc_servant_available), 1 );
				itemValues.put( r.getString(R.string.tc_servant_const_id), constId );
				dbHelper.getWritableDatabase().insertOrThrow(servantTbl, null, itemValues );
			}
		}
	}
}
