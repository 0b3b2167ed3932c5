/*
 * Drives the add and edit appointment form as a user would, starting from the appointments screen.
 * Each test starts the app and adds customer Doe Jane, then opens the form by a long press and the
 * popup menu, so the form receives the intent the screen itself sends. formIntent keeps that
 * intent so back can deliver the form's result to the screen. Assertions read the stored row
 * straight from the appointment table, including the limited-version suffix added to free texts,
 * and check what the screen draws afterwards.
 */
package gmin.app.reservations.hr.free;

import static gmin.app.reservations.hr.free.AppFixture.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import gmin.app.reservations.hr.free.shape.DayLinearLayout;

import java.util.Calendar;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppointmentFormTest {

	/**
	 * Built lazily by main(), so a test can add rows before the screen first loads them.
	 */
	private CsAppMl21Activity main;
	/**
	 * Set by started(); back() needs it to route the form's result to the screen.
	 */
	private Intent formIntent;
	private long doe;

	@Before
	public void setUp() throws Exception {
		// Resets the number CallReceiver holds; incomingCallPreselectsCallerOnNewForm shows that
		// number is used to preselect a customer on a new form.
		CallReceiver.setLastNumber("");
		startApp();
		// Jane's group id is the row id of service 2, and newAppointmentForSlotIsStoredAndShown
		// expects that service on the row the form stores for her.
		doe = addCustomer("Doe", "Jane", "0911234", "j@x", servant(2));
	}

	private CsAppMl21Activity main() {
		if (main == null) {
			main = Robolectric.buildActivity(CsAppMl21Activity.class, new Intent(context(), CsAppMl21Activity.class)).setup().get();
			idle();
		}
		return main;
	}

	private DayLinearLayout firstWorkingDay() {
		ViewGroup days = main().findViewById(R.id.days_container);
		// Returns the first column that isActive; the tests rely on the shown week having one.
		for (int i = 0;; i++)
			if (days.getChildAt(i) instanceof DayLinearLayout && ((DayLinearLayout) days.getChildAt(i)).isActive())
				return (DayLinearLayout) days.getChildAt(i);
	}

	/** New form: long press on the 10:00 row (8:00 + 4 slots) of the first working day, then Add. */
	private ActivityController<AddAppointmentActivity> openNew() {
		DayLinearLayout day = firstWorkingDay();
		// One hour row is h pixels tall, so y = 4 * h + 1 falls just inside the fifth row; with
		// rows from 8:00 in 30-minute steps that is 8:00 + 4 × 30 min = 10:00.
		int h = context().getResources().getDimensionPixelSize(R.dimen.appointment_item_btn_minHeight);
		// The down event comes first so the column has a press position when performLongClick
		// fires.
		day.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 4 * h + 1, 0));
		day.performLongClick();
		// The slot popup is the latest dialog; its Add item starts the form.
		ShadowDialog.getLatestDialog().findViewById(R.id.hour_menu_add).performClick();
		return started();
	}

	/** Existing form: long press on the (only) appointment of the screen, then Edit. */
	private AddAppointmentActivity openEdit() {
		// Long press on the button, then the Edit item of its popup.
		appointmentButton(main().findViewById(R.id.days_container)).performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.hour_item_menu_edit).performClick();
		return started().get();
	}

	private ActivityController<AddAppointmentActivity> started() {
		// getNextStartedActivity removes the intent it returns, so each open is paired with
		// exactly one call here.
		formIntent = shadowOf(main()).getNextStartedActivity();
		return Robolectric.buildActivity(AddAppointmentActivity.class, formIntent).setup();
	}

	/**
	 * Depth-first search that returns the first AppointmentButton found, or null when there is
	 * none.
	 */
	private static AppointmentButton appointmentButton(View v) {
		if (v instanceof AppointmentButton) return (AppointmentButton) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				AppointmentButton b = appointmentButton(((ViewGroup) v).getChildAt(i));
				if (b != null) return b;
			}
		return null;
	}

	/** The form's result goes back to the appointments screen. */
	private void back(Activity form) {
		// Reads the main field directly, so main() must already have run, which openNew and
		// openEdit ensure.
		shadowOf(main).receiveResult(formIntent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
		idle();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	private static ContentValues lastAppointment() {
		// Newest row by _id, limited to one; an empty table gives an empty ContentValues rather
		// than an error.
		Cursor c = db().getReadableDatabase().query(s(R.string.db_tbl_appointment), null, null, null, null, null, "_id DESC", "1");
		ContentValues cv = new ContentValues();
		if (c.moveToFirst()) DatabaseUtils.cursorRowToContentValues(c, cv);
		c.close();
		return cv;
	}

	private static String col(ContentValues row, int name) {
		return row.getAsString(s(name));
	}

	private static String limited(String t) {
		// Stored free texts carry this suffix, so "Hair" is stored as "Hair ... " followed by the
		// limited-version string.
		return t + " ... " + s(R.string.text_LimitedVersion);
	}

	private static void enableTelephony() {
		// Without the telephony feature the form hides the SMS reminder, as
		// smsReminderHiddenWhenPhoneSettingNOrNoTelephony shows.
		shadowOf(context().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
	}

	@Test
	public void newAppointmentForSlotIsStoredAndShown() {
		// A second customer gives the suggestion list two names, with Doe Jane first.
		addCustomer("Roe", "Rick", "777", "r@x", servant(3));
		AddAppointmentActivity f = openNew().get();
		DayLinearLayout day = firstWorkingDay();
		Calendar slot = Calendar.getInstance();
		slot.set(day.year, day.month, day.day, 10, 0);
		assertEquals(TimeFormatter.formatDateTime(context(), slot), text(f, R.id.date_time_label));

		assertEquals(2, f.customerField.getAdapter().getCount());
		assertEquals("Doe Jane", f.customerField.getAdapter().getItem(0));
		// Setting the field to a suggestion's text is how the customer is chosen here; Jane's id
		// becomes the row's user.
		f.customerField.setText((String) f.customerField.getAdapter().getItem(0));
		type(f, R.id.title_edit, "Hair");
		type(f, R.id.appt_note, "short");
		type(f, R.id.progress_edit, "first visit");
		click(f, R.id.ok_btn);

		assertEquals(Activity.RESULT_OK, shadowOf(f).getResultCode());
		ContentValues row = lastAppointment();
		assertEquals("" + i(R.integer.APPOINTMENT_STATE_OK), col(row, R.string.tc_appointment_state));
		assertEquals("" + doe, col(row, R.string.tc_appointment_user_id));
		assertEquals("" + servant(2), col(row, R.string.tc_appointment_servant_id));
		assertEquals(day.year + "/" + day.month + "/" + day.day + " 10:0",
				col(row, R.string.tc_appointment_year) + "/" + col(row, R.string.tc_appointment_month) + "/"
						+ col(row, R.string.tc_appointment_day) + " " + col(row, R.string.tc_appointment_hour) + ":"
						+ col(row, R.string.tc_appointment_minute));
		// No duration was chosen, so 30 minutes is what the form stores by default.
		assertEquals("30", col(row, R.string.tc_appointment_duration));
		assertEquals(limited("Hair"), col(row, R.string.tc_appointment_title));
		assertEquals(limited("short"), col(row, R.string.tc_appointment_note));
		assertEquals(limited("first visit"), col(row, R.string.tc_rsv_progress_note));
		// -1 in both reminder columns is what the form stores when no reminder is chosen.
		assertEquals("-1", col(row, R.string.tc_reminder_mode));
		assertEquals("-1", col(row, R.string.tc_sms_reminder_mode));

		back(f);
		// Once the result reaches the screen, the new appointment is drawn with the customer's
		// surname and then name.
		assertEquals("Doe Jane", appointmentButton(main.findViewById(R.id.days_container)).getText().toString());
	}

	@Test
	public void okWithoutCustomerShowsMessageAndStoresNothing() {
		AddAppointmentActivity f = openNew().get();
		f.customerField.setText("Doe Jane");
		// The test expects the earlier match not to survive the changed text.
		f.customerField.setText("Doe Janet"); // chosen, then changed to match nobody
		click(f, R.id.ok_btn);
		assertEquals(s(R.string.alert_none_user_selected), ShadowToast.getTextOfLatestToast());
		assertEquals(0, count(s(R.string.db_tbl_appointment), null));
		// The form stays open so the user can correct the customer.
		assertFalse(f.isFinishing());
	}

	@Test
	public void editingShowsStoredValuesOkUpdatesCancelKeeps() {
		DayLinearLayout day = firstWorkingDay();
		// A duration of 60 and the reminder modes 2 and 7 set below must come back as "1 h", "15
		// min" and "8:00 AM the day before".
		long id = addAppointment(doe, servant(2), day.year, day.month, day.day, 10, 0, 60, i(R.integer.APPOINTMENT_STATE_OK));
		ContentValues cv = new ContentValues();
		cv.put(s(R.string.tc_reminder_mode), 2);
		cv.put(s(R.string.tc_sms_reminder_mode), 7);
		db().getWritableDatabase().update(s(R.string.db_tbl_appointment), cv, "_id = ?", new String[] { "" + id });
		// buildHours redraws the shown day so the row inserted above appears without reopening the
		// screen.
		main.buildHours(day.year, day.month, day.day);

		AddAppointmentActivity f = openEdit();
		Calendar c = Calendar.getInstance();
		c.set(day.year, day.month, day.day);
		// The label is day, month name, year, three spaces and the 12-hour time; %tB gives the
		// month name in the default locale.
		assertEquals(day.day + " " + String.format(Locale.getDefault(), "%tB", c) + " " + day.year + "   10:00 AM",
				text(f, R.id.date_time_label));
		assertEquals("Doe Jane", f.customerField.getText().toString());
		assertEquals("title", text(f, R.id.title_edit));
		assertEquals("note", text(f, R.id.appt_note));
		assertEquals("progress", text(f, R.id.progress_edit));
		assertEquals("1 h", text(f, R.id.rsv_duration_btn));
		assertEquals("15 min", text(f, R.id.rsv_rmdmins_btn));
		assertEquals("8:00 AM the day before", text(f, R.id.rsv_sms_rmdmins_btn));

		type(f, R.id.title_edit, "Color");
		click(f, R.id.ok_btn);
		assertEquals(Activity.RESULT_OK, shadowOf(f).getResultCode());
		ContentValues row = lastAppointment();
		// Still one row: OK on an existing appointment updates it instead of inserting a new one.
		assertEquals(1, count(s(R.string.db_tbl_appointment), null));
		assertEquals(limited("Color"), col(row, R.string.tc_appointment_title));
		assertEquals("60", col(row, R.string.tc_appointment_duration));
		// Reminder modes not touched in the form keep their stored values.
		assertEquals("2", col(row, R.string.tc_reminder_mode));
		assertEquals("7", col(row, R.string.tc_sms_reminder_mode));
		back(f);

		f = openEdit();
		type(f, R.id.title_edit, "Other");
		click(f, R.id.cancel_btn);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(f).getResultCode());
		assertTrue(f.isFinishing());
		// Cancel leaves every column equal to the row saved after the edit.
		assertEquals(row, lastAppointment());
	}

	@Test
	public void durationButtonKeepsChosenDuration() {
		AddAppointmentActivity f = openNew().get();
		click(f, R.id.rsv_duration_btn);
		// Picking 45 minutes in the duration dialog changes both the button label and the stored
		// duration.
		ShadowDialog.getLatestDialog().findViewById(R.id.rsv_dur_sel_item_45m).performClick();
		idle();
		assertEquals("45 min", text(f, R.id.rsv_duration_btn));
		f.customerField.setText("Doe Jane");
		click(f, R.id.ok_btn);
		assertEquals("45", col(lastAppointment(), R.string.tc_appointment_duration));
	}

	@Test
	public void reminderButtonsKeepChoiceAndLabel() {
		enableTelephony();
		// The phone setting "Y" together with the telephony feature makes the SMS reminder button
		// visible.
		setConfig(s(R.string.app_cfg_param_useGsm), "Y");
		AddAppointmentActivity f = openNew().get();
		assertEquals("No", text(f, R.id.rsv_rmdmins_btn));
		click(f, R.id.rsv_rmdmins_btn);
		assertEquals("1 h", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.rmd_1h)).getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.rmd_15m).performClick();
		idle();
		assertEquals("15 min", text(f, R.id.rsv_rmdmins_btn));
		click(f, R.id.rsv_rmdmins_btn);
		ShadowDialog.getLatestDialog().findViewById(R.id.rmd_no).performClick();
		idle();
		assertEquals("No", text(f, R.id.rsv_rmdmins_btn));

		assertEquals(View.VISIBLE, f.findViewById(R.id.rsv_sms_rmdmins_btn).getVisibility());
		click(f, R.id.rsv_sms_rmdmins_btn);
		ShadowDialog.getLatestDialog().findViewById(R.id.rmd_1d8).performClick();
		idle();
		assertEquals("8:00 AM the day before", text(f, R.id.rsv_sms_rmdmins_btn));

		f.customerField.setText("Doe Jane");
		click(f, R.id.ok_btn);
		// The reminder set back to No stores -1, while the day-before SMS choice stores 7.
		assertEquals("-1", col(lastAppointment(), R.string.tc_reminder_mode));
		assertEquals("7", col(lastAppointment(), R.string.tc_sms_reminder_mode));
	}

	@Test
	public void smsReminderHiddenWhenPhoneSettingNOrNoTelephony() {
		// "Y" without the telephony feature still hides the SMS controls; the second half tries
		// telephony with "N".
		setConfig(s(R.string.app_cfg_param_useGsm), "Y");
		AddAppointmentActivity f = openNew().get();
		assertEquals(View.GONE, f.findViewById(R.id.rsv_sms_rmdmins_btn).getVisibility());
		assertEquals(View.GONE, f.findViewById(R.id.rsv_sms_rmd_lbl).getVisibility());

		enableTelephony();
		setConfig(s(R.string.app_cfg_param_useGsm), "N");
		// A second form opened from the same screen; started() picks up its intent as the next
		// one.
		f = openNew().get();
		assertEquals(View.GONE, f.findViewById(R.id.rsv_sms_rmdmins_btn).getVisibility());
	}

	@Test
	public void customerButtonOpensCreateUserAndNewCustomerComesBackSelected() {
		ActivityController<AddAppointmentActivity> ctl = openNew();
		AddAppointmentActivity f = ctl.get();
		f.customerField.setText("Doe Jane");
		click(f, R.id.add_edit_customer_btn);
		Intent edit = shadowOf(f).getNextStartedActivity();
		assertEquals(CreateUserActivity.class.getName(), edit.getComponent().getClassName());
		// An existing customer is handed over by row id in user_db_id.
		assertEquals(doe, edit.getLongExtra("user_db_id", 0));

		f.customerField.setText("Smith Ann");
		click(f, R.id.add_edit_customer_btn);
		Intent add = shadowOf(f).getNextStartedActivity();
		// A name that matches nobody opens the customer screen with id -1 and the typed text as
		// the name extra.
		assertEquals(-1, add.getLongExtra("user_db_id", 0));
		assertEquals("Smith Ann", add.getStringExtra(s(R.string.tc_user_name)));

		CreateUserActivity u = Robolectric.buildActivity(CreateUserActivity.class, add).setup().get();
		type(u, R.id.first_name, "Smith");
		type(u, R.id.name, "Ann");
		click(u, R.id.ok_btn);
		// The form is paused and stopped before the result arrives and restarted after, as when
		// another screen has been on top of it.
		ctl.pause().stop();
		shadowOf(f).receiveResult(add, shadowOf(u).getResultCode(), shadowOf(u).getResultIntent());
		ctl.restart().resume();
		assertEquals("Smith Ann", f.customerField.getText().toString());

		click(f, R.id.ok_btn);
		ContentValues row = lastAppointment();
		// The stored user id is the one the customer screen returned.
		assertEquals("" + shadowOf(u).getResultIntent().getLongExtra("user_db_id", 0), col(row, R.string.tc_appointment_user_id));
	}

	@Test
	public void incomingCallPreselectsCallerOnNewForm() {
		long roe = addCustomer("Roe", "Rick", "777", "r@x", servant(3));
		DayLinearLayout day = firstWorkingDay();
		addAppointment(roe, servant(3), day.year, day.month, day.day, 12, 0, 30, i(R.integer.APPOINTMENT_STATE_OK));
		main.buildHours(day.year, day.month, day.day);

		shadowOf(main.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG);
		// After the phone permissions are granted, a phone-state broadcast comes before the
		// ringing state; the test then expects CallReceiver to hold the ringing number.
		context().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		idle();
		TelephonyManager tm = (TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "0911234");
		assertEquals("0911234", CallReceiver.getLastNumber());

		AddAppointmentActivity f = openNew().get();
		// Jane's phone 0911234 matches the caller, so a new form selects her and sets the static
		// userId.
		assertEquals("Doe Jane", f.customerField.getText().toString());
		assertEquals(doe, AddAppointmentActivity.userId);

		// an existing appointment keeps its own customer
		f = openEdit();
		assertEquals("Roe Rick", f.customerField.getText().toString());
		click(f, R.id.ok_btn);
		assertEquals("" + roe, col(lastAppointment(), R.string.tc_appointment_user_id));

		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
		// Returning to idle clears the held number back to "".
		assertEquals("", CallReceiver.getLastNumber());
	}
}
