/*
 * Robolectric tests of the app's start screen. Each test launches CsAppStartActivity through
 * AppFixture.startApp, then checks which activity it opened next, the database tables and rows, or
 * the version label. The first test covers a fresh install before and after the coarse-location
 * permission is granted. The second builds a version-1 database by hand, lets the start upgrade
 * it, and compares the rows. The columns and appointments helpers read the app database through
 * AppFixture.db.
 */
package gmin.app.reservations.hr.free;

import static gmin.app.reservations.hr.free.AppFixture.context;
import static gmin.app.reservations.hr.free.AppFixture.count;
import static gmin.app.reservations.hr.free.AppFixture.db;
import static gmin.app.reservations.hr.free.AppFixture.i;
import static gmin.app.reservations.hr.free.AppFixture.s;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void firstStartCreatesDataAndOpensPermissionScreenThenAppointments() throws Exception {
		CsAppStartActivity first = AppFixture.startApp();
		assertEquals(GrantPermissionsSc4Activity.class.getName(),
				shadowOf(first).getNextStartedActivity().getComponent().getClassName());
		assertTrue(columns(s(R.string.db_tbl_appointment)).contains(s(R.string.tc_sms_reminder_mode)));
		assertEquals(0, count(s(R.string.db_tbl_cuphoto), null));
		assertEquals(0, count(s(R.string.db_tbl_todotask), null));
		assertEquals("7", SettingsStore.loadSettings(context()).getAsString(s(R.string.app_cfg_param_view_days)));

		// Granting ACCESS_COARSE_LOCATION on the application's shadow makes the next start skip
		// the permission screen and open CsAppMl21Activity instead.
		shadowOf(first.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
		CsAppStartActivity again = AppFixture.startApp();
		assertEquals(CsAppMl21Activity.class.getName(),
				shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		// Returns RESULT_CANCELED for the activity that was started for a result; the start
		// activity must then finish itself, which isFinishing confirms.
		shadowOf(again).receiveResult(shadowOf(again).peekNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertTrue(again.isFinishing());
	}

	@Test
	public void olderDatabaseIsUpgradedInPlace() throws Exception {
		// The file name must be the one the app's open helper uses, or startApp would create a
		// fresh database and none of the upgrade checks below would hold.
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context().getDatabasePath("reservations.db"), null);
		old.execSQL("CREATE TABLE config (_id INTEGER PRIMARY KEY AUTOINCREMENT, cfg_param_name TEXT, cfg_param_value TEXT)");
		// The old user table lacks the address column, and the old appointment table lacks the
		// progress-note and reminder_mode columns, so the upgrade must add them.
		old.execSQL("CREATE TABLE user (_id INTEGER PRIMARY KEY AUTOINCREMENT, user_surname TEXT, user_name TEXT,"
				+ " user_tel_no TEXT, user_email TEXT, user_note TEXT, user_group_id INTEGER, user_phonebook_id INTEGER)");
		old.execSQL("CREATE TABLE servant (_id INTEGER PRIMARY KEY AUTOINCREMENT, servant_name TEXT, servant_surname TEXT,"
				+ " servant_is_default INTEGER, servant_available INTEGER, servant_const_id INTEGER)");
		old.execSQL("CREATE TABLE appointment (_id INTEGER PRIMARY KEY AUTOINCREMENT, appointment_year INTEGER,"
				+ " appointment_month INTEGER, appointment_day INTEGER, appointment_hour INTEGER, appointment_minute INTEGER,"
				+ " appointment_duration INTEGER, appointment_state INTEGER, appointment_user_id INTEGER,"
				+ " appointment_servant_id INTEGER, appointment_note TEXT, reminder_minutes INTEGER)");
		// A single user row lets the test prove that the upgrade keeps existing users: the count
		// must still be 1 afterwards.
		old.execSQL("INSERT INTO user (user_surname, user_name, user_tel_no) VALUES ('Doe', 'Jane', '555')");
		// reminder minutes and the mode each must become; 0 and below stay as they are
		int[][] minutesToMode = { { 5, 1 }, { 20, 2 }, { 30, 3 }, { 90, 4 }, { 120, 5 }, { 300, 6 }, { 3, -1 }, { 0, -1 } };
		for (int[] row : minutesToMode) {
			old.execSQL("INSERT INTO appointment (appointment_year, appointment_month, appointment_day, appointment_hour,"
					+ " appointment_minute, appointment_duration, appointment_state, appointment_user_id, appointment_servant_id,"
					+ " appointment_note, reminder_minutes) VALUES (2030, 0, 2, 9, 0, 30, ?, 1, 1, 'kept', ?)",
					new Object[] { i(R.integer.APPOINTMENT_STATE_NO_ACK), row[0] });
		}
		// Setting user_version to 1 is what makes the app's helper treat this file as old and run
		// its upgrade on the next start.
		old.setVersion(1);
		old.close();

		AppFixture.startApp();
		assertTrue(columns(s(R.string.db_tbl_appointment)).contains(s(R.string.tc_rsv_progress_note)));
		assertTrue(columns(s(R.string.db_tbl_user)).contains(s(R.string.tc_user_address)));
		assertEquals(0, count(s(R.string.db_tbl_todotask), null));
		assertEquals(0, count(s(R.string.db_tbl_cuphoto), null));
		assertEquals(1, count(s(R.string.db_tbl_user), null));
		// The rows are sorted by _id, so index k matches the k-th insert and the k-th pair of
		// minutesToMode.
		List<String> upgraded = appointments();
		for (int k = 0; k < minutesToMode.length; k++) {
			// Every positive minute value is expected to become -99, and the rest keep their
			// value. For example, {5,1} expects "kept|OK|-99|1", {3,-1} expects "kept|OK|-99|-1"
			// and {0,-1} expects "kept|OK|0|-1".
			int minutes = minutesToMode[k][0] > 0 ? -99 : minutesToMode[k][0];
			assertEquals("kept|" + i(R.integer.APPOINTMENT_STATE_OK) + "|" + minutes + "|" + minutesToMode[k][1],
					upgraded.get(k));
		}

		// A second start on the now-current database must leave every row as it was, so the
		// upgrade is not applied twice.
		AppFixture.startApp();
		assertEquals(upgraded, appointments());
	}

	@Test
	public void versionLabelShowsPackageVersion() throws Exception {
		CsAppStartActivity start = AppFixture.startApp();
		String versionName = start.getPackageManager().getPackageInfo(start.getPackageName(), 0).versionName;
		assertEquals("v" + versionName, ((TextView) start.findViewById(R.id.label2)).getText().toString());
		// Without this check, an empty versionName would still pass the label test as plain "v".
		assertFalse(versionName.isEmpty());
	}

	private static List<String> columns(String table) {
		List<String> names = new ArrayList<String>();
		Cursor c = db().getReadableDatabase().rawQuery("PRAGMA table_info(" + table + ")", null);
		while (c.moveToNext()) {
			names.add(c.getString(1));
		}
		c.close();
		return names;
	}

	private static List<String> appointments() {
		List<String> rows = new ArrayList<String>();
		// Each row is built as note|state|minutes|mode, the same order as the expected strings in
		// the upgrade test.
		Cursor c = db().getReadableDatabase().rawQuery("SELECT appointment_note, appointment_state, reminder_minutes,"
				+ " reminder_mode FROM appointment ORDER BY _id", null);
		while (c.moveToNext()) {
			rows.add(c.getString(0) + "|" + c.getInt(1) + "|" + c.getInt(2) + "|" + c.getInt(3));
		}
		c.close();
		return rows;
	}
}
