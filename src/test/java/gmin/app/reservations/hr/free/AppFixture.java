/*
 * Static helpers the screen tests share to build app state under Robolectric. startApp runs first
 * in each test's setup so that the schema and the default rows exist. The other helpers open a new
 * DatabaseHelper on the application context each time, look up table and column names from string
 * resources, and insert, update or count rows directly. Because every call opens its own helper, a
 * row one helper writes is found by the next helper only through the app's database.
 */
package gmin.app.reservations.hr.free;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Test data for the screens: the app's own start-up fills the database, then rows are added the
 * way the app stores them.
 */
final class AppFixture {

	/**
	 * No instances; every member is static.
	 */
	private AppFixture() {
	}

	/** Runs the start screen's schema work and the appointments screen's start-up defaults. */
	static CsAppStartActivity startApp() throws InterruptedException {
		ActivityController<CsAppStartActivity> start = Robolectric.buildActivity(CsAppStartActivity.class).setup();
		// Joining the start screen's init thread and then draining the main looper lets its
		// background work and any UI steps it posted finish before checkStartup runs.
		start.get().initThread.join();
		shadowOf(Looper.getMainLooper()).idle();
		// checkStartup gets the start screen's own helper, not one made by db().
		StartupHelper.checkStartup(start.get(), start.get().dbHelper);
		return start.get();
	}

	static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	static String s(int res) {
		return context().getString(res);
	}

	/**
	 * Reads an integer resource, such as the appointment state values the tests compare stored
	 * rows against.
	 */
	static int i(int res) {
		return context().getResources().getInteger(res);
	}

	static DatabaseHelper db() {
		return new DatabaseHelper(context());
	}

	static void setConfig(String key, String value) {
		ContentValues cv = new ContentValues();
		cv.put(s(R.string.tc_cfg_param_value), value);
		// Only changes an existing config row whose name is key; if there is none, update affects
		// zero rows and raises no error.
		db().getWritableDatabase().update(s(R.string.db_tbl_config), cv, s(R.string.tc_cfg_param_name) + " = ?", new String[] { key });
	}

	/** Row id of the service with this const id (1..15). */
	static long servant(int constId) {
		Cursor c = db().getReadableDatabase().query(s(R.string.db_tbl_servant), new String[] { "_id" },
				s(R.string.tc_servant_const_id) + " = ?", new String[] { "" + constId }, null, null, null);
		// Expects a matching service: the result of moveToFirst is not checked before getLong
		// reads column 0.
		c.moveToFirst();
		long id = c.getLong(0);
		c.close();
		return id;
	}

	static long addCustomer(String surname, String name, String phone, String email, long groupId) {
		ContentValues cv = new ContentValues();
		cv.put(s(R.string.tc_user_surname), surname);
		cv.put(s(R.string.tc_user_name), name);
		cv.put(s(R.string.tc_user_tel_no), phone);
		cv.put(s(R.string.tc_user_email), email);
		cv.put(s(R.string.tc_user_group_id), groupId);
		// insertOrThrow makes a rejected row fail the test at once instead of returning -1.
		return db().getWritableDatabase().insertOrThrow(s(R.string.db_tbl_user), null, cv);
	}

	/** month is the Calendar month (0 = January), as the app stores it. */
	static long addAppointment(long userId, long servantId, int y, int m, int d, int h, int min, int duration, int state) {
		ContentValues cv = new ContentValues();
		cv.put(s(R.string.tc_appointment_user_id), userId);
		cv.put(s(R.string.tc_appointment_servant_id), servantId);
		cv.put(s(R.string.tc_appointment_year), y);
		cv.put(s(R.string.tc_appointment_month), m);
		cv.put(s(R.string.tc_appointment_day), d);
		cv.put(s(R.string.tc_appointment_hour), h);
		cv.put(s(R.string.tc_appointment_minute), min);
		cv.put(s(R.string.tc_appointment_duration), duration);
		cv.put(s(R.string.tc_appointment_state), state);
		// Fixed title, note and progress texts let tests read them back, as the edit-form test
		// does with "title", "note" and "progress".
		cv.put(s(R.string.tc_appointment_title), "title");
		cv.put(s(R.string.tc_appointment_note), "note");
		cv.put(s(R.string.tc_rsv_progress_note), "progress");
		return db().getWritableDatabase().insertOrThrow(s(R.string.db_tbl_appointment), null, cv);
	}

	static int count(String table, String where, String... args) {
		// where may be null to count the whole table; args fill its ? marks in order.
		Cursor c = db().getReadableDatabase().query(table, new String[] { "_id" }, where, args, null, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static <T extends Activity> T nextStarted(Activity from, Class<T> type) {
		// Builds the activity from the last intent that from's shadow recorded, so a test follows
		// a screen change the way the app asked for it.
		return Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup().get();
	}
}
