/*
 * Checks the appointments screen through its own views and dialogs, plus the AppointmentStore
 * rules it draws from. Every test starts the app and adds customer Doe Jane, then builds the
 * screen with open or openOn. Hour rows, day columns and appointment buttons are found by walking
 * the view tree, and placeOf turns a drawn button's top margin back into an hour row. Dates use
 * Calendar months counted from zero, so month 5 is June and month 6 is July.
 */
package gmin.app.reservations.hr.free;

import static gmin.app.reservations.hr.free.AppFixture.addAppointment;
import static gmin.app.reservations.hr.free.AppFixture.addCustomer;
import static gmin.app.reservations.hr.free.AppFixture.context;
import static gmin.app.reservations.hr.free.AppFixture.count;
import static gmin.app.reservations.hr.free.AppFixture.idle;
import static gmin.app.reservations.hr.free.AppFixture.s;
import static gmin.app.reservations.hr.free.AppFixture.servant;
import static gmin.app.reservations.hr.free.AppFixture.setConfig;
import static gmin.app.reservations.hr.free.AppFixture.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import gmin.app.reservations.hr.free.shape.DayButton;
import gmin.app.reservations.hr.free.shape.DayLinearLayout;
import gmin.app.reservations.hr.free.shape.HourButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** What the appointments screen does, one test each, driven through the screen. */
@RunWith(RobolectricTestRunner.class)
public class AppointmentsScreenTest {

	/**
	 * State values as stored in the appointment table: rows with 1 are drawn on their day, rows
	 * with 3 appear in the cache row.
	 */
	static final int OK = 1, IN_CACHE = 3;
	/**
	 * Kept so a test can pause, stop and destroy the screen, which is when old appointments are
	 * purged.
	 */
	ActivityController<CsAppMl21Activity> controller;
	long jane;

	@Before
	public void setUp() throws Exception {
		startApp();
		jane = addCustomer("Doe", "Jane", "555", "jane@x.org", servant(2));
	}

	CsAppMl21Activity open() {
		// Draining the looper after setup lets posted drawing work finish before views are read.
		controller = Robolectric.buildActivity(CsAppMl21Activity.class, new Intent(context(), CsAppMl21Activity.class)).setup();
		idle();
		return controller.get();
	}

	/** Picks a date the way the user does: date button, picker, OK. */
	static void pick(CsAppMl21Activity a, int y, int m, int d) {
		a.findViewById(R.id.date_buttonH).performClick();
		// The date button opens a DatePickerDialog; updateDate takes a zero-based month, like
		// Calendar.
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(y, m, d);
		// Pressing the positive button applies the date to the screen; updateDate alone only moves
		// the picker.
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	CsAppMl21Activity openOn(int y, int m, int d) {
		CsAppMl21Activity a = open();
		pick(a, y, m, d);
		return a;
	}

	static void tap(Dialog dialog, int id) {
		dialog.findViewById(id).performClick();
		idle();
	}

	static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	static String text(CsAppMl21Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static List<String> texts(CsAppMl21Activity a, int id) {
		List<String> out = new ArrayList<>();
		ViewGroup g = (ViewGroup) a.findViewById(id);
		for (int k = 0; k < g.getChildCount(); k++)
			if (g.getChildAt(k) instanceof TextView)
				out.add(((TextView) g.getChildAt(k)).getText().toString());
		return out;
	}

	/**
	 * Matches a row by its shown text, such as "9:00 AM", and fails the test if no row has it.
	 */
	static HourButton hour(CsAppMl21Activity a, String label) {
		ViewGroup hours = (ViewGroup) a.findViewById(R.id.hours);
		for (int k = 0; k < hours.getChildCount(); k++)
			if (((Button) hours.getChildAt(k)).getText().toString().equals(label))
				return (HourButton) hours.getChildAt(k);
		throw new AssertionError("no hour row " + label);
	}

	/**
	 * Collects AppointmentButtons depth-first in view order, appending to out and returning it.
	 */
	static List<AppointmentButton> shown(View v, List<AppointmentButton> out) {
		if (v instanceof AppointmentButton)
			out.add((AppointmentButton) v);
		else if (v instanceof ViewGroup)
			for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++)
				shown(((ViewGroup) v).getChildAt(k), out);
		return out;
	}

	/** The appointments drawn in the day columns. */
	static List<AppointmentButton> drawn(CsAppMl21Activity a) {
		return shown(a.findViewById(R.id.days_container), new ArrayList<AppointmentButton>());
	}

	static List<AppointmentButton> cached(CsAppMl21Activity a) {
		return shown(a.findViewById(R.id.cache_layout), new ArrayList<AppointmentButton>());
	}

	/** "day hour-row" where a drawn appointment sits, e.g. "3 7:00 AM". */
	static String placeOf(CsAppMl21Activity a, AppointmentButton b) {
		// Each hour row is one minimum height tall, so the integer quotient of the top margin is
		// the row index; a margin of 0 is the first row, 7:00 AM when rows start there.
		int row = ((RelativeLayout.LayoutParams) b.getLayoutParams()).topMargin
				/ a.getResources().getDimensionPixelSize(R.dimen.appointment_item_btn_minHeight);
		View day = (View) b.getParent();
		// Climbs parents until it reaches the day column, however deep the button is nested.
		while (!(day instanceof DayLinearLayout))
			day = (View) day.getParent();
		return ((DayLinearLayout) day).day + " " + ((Button) ((ViewGroup) a.findViewById(R.id.hours)).getChildAt(row)).getText();
	}

	static DayLinearLayout dayColumn(CsAppMl21Activity a, int day) {
		ViewGroup days = (ViewGroup) a.findViewById(R.id.days_container);
		for (int k = 0; k < days.getChildCount(); k++)
			if (days.getChildAt(k) instanceof DayLinearLayout && ((DayLinearLayout) days.getChildAt(k)).day == day)
				return (DayLinearLayout) days.getChildAt(k);
		throw new AssertionError("no day column " + day);
	}

	static int bg(View v) {
		// Compares backgrounds by the resource they were made from, which ties each service to its
		// selector drawable.
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	static ContentValues row(long id) {
		// Reads through AppointmentStore, so columns come back as the app loads them.
		return AppointmentStore.loadAppointment(context(), AppFixture.db(), id);
	}

	static Intent started(CsAppMl21Activity a) {
		// Removes the intent it returns, so each call sees the next screen started.
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void hourRowsFromSettingsWidenedByAppointmentsAndDayColumnsDrawThem() {
		long joe = addCustomer("Roe", "Joe", "777", "", servant(5));
		// An hour at 7:00 on Jun 3 and an hour at 18:00 on Jun 5 push the range out to 7:00 and
		// 19:00; the cached 10:30 row is not drawn in a day column.
		addAppointment(jane, servant(2), 2030, 5, 3, 7, 0, 60, OK);
		addAppointment(joe, servant(5), 2030, 5, 5, 18, 0, 60, OK);
		addAppointment(joe, servant(5), 2030, 5, 5, 10, 30, 30, IN_CACHE);
		CsAppMl21Activity a = openOn(2030, 5, 3);

		List<String> hours = texts(a, R.id.hours);
		// settings 8:00-18:00 by 30 minutes, widened to 7:00 and 19:00 by the two appointments
		assertEquals(25, hours.size());
		assertEquals("7:00 AM", hours.get(0));
		assertEquals("7:30 AM", hours.get(1));
		assertEquals("7:00 PM", hours.get(24));
		// Week view starts on the picked day, Monday Jun 3, and shows seven headers.
		assertEquals("Mon 3 Jun", texts(a, R.id.days_header).get(0));
		assertEquals(7, texts(a, R.id.days_header).size());

		List<AppointmentButton> drawn = drawn(a);
		assertEquals(2, drawn.size());
		assertEquals("Doe Jane", drawn.get(0).getText().toString());
		assertEquals("3 7:00 AM", placeOf(a, drawn.get(0)));
		// Service 2's selector colours Jane's button and service 5's colours Joe's.
		assertEquals(R.drawable.service2_selector, bg(drawn.get(0)));
		assertEquals("Roe Joe", drawn.get(1).getText().toString());
		assertEquals("5 6:00 PM", placeOf(a, drawn.get(1)));
		assertEquals(R.drawable.service5_selector, bg(drawn.get(1)));
	}

	@Test
	public void arrowsMoveByOneShownWeekdayInDayViewAndByViewWidthInWeekView() {
		// view_days "1" is day view, where the arrows step to the next or previous shown weekday.
		setConfig(s(R.string.app_cfg_param_view_days), "1");
		CsAppMl21Activity a = openOn(2030, 5, 7);
		assertEquals("Fri 7 Jun 2030", text(a, R.id.date_buttonH));
		a.findViewById(R.id.date_arr_right).performClick();
		assertEquals("Sat 8 Jun 2030", text(a, R.id.date_buttonH));
		a.findViewById(R.id.date_arr_right).performClick();
		// Sunday (7) is not in show_days "1,2,3,4,5,6"
		assertEquals("Mon 10 Jun 2030", text(a, R.id.date_buttonH));
		assertEquals("Mon 10 Jun", texts(a, R.id.days_header).get(0));
		a.findViewById(R.id.date_arr_left).performClick();
		assertEquals("Sat 8 Jun 2030", text(a, R.id.date_buttonH));

		setConfig(s(R.string.app_cfg_param_view_days), "7");
		// In week view the arrows move by seven days: Jun 3 forward gives Jun 10, and two steps
		// back give May 27, whose week spans two months, so the date button names both.
		a = openOn(2030, 5, 3);
		a.findViewById(R.id.date_arr_right).performClick();
		assertEquals("Mon 10 Jun", texts(a, R.id.days_header).get(0));
		a.findViewById(R.id.date_arr_left).performClick();
		a.findViewById(R.id.date_arr_left).performClick();
		assertEquals("Mon 27 May", texts(a, R.id.days_header).get(0));
		assertEquals("May 2030 / Jun 2030", text(a, R.id.date_buttonH));
	}

	@Test
	public void dateButtonOpensDatePickerAndShowsPickedDate() {
		setConfig(s(R.string.app_cfg_param_view_days), "1");
		CsAppMl21Activity a = open();
		a.findViewById(R.id.date_buttonH).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar today = Calendar.getInstance();
		// The picker opens on today when nothing has been picked yet.
		assertEquals(today.get(Calendar.DAY_OF_MONTH), picker.getDatePicker().getDayOfMonth());
		picker.updateDate(2031, 1, 14);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("Fri 14 Feb 2031", text(a, R.id.date_buttonH));
		assertEquals("Fri 14 Feb", texts(a, R.id.days_header).get(0));
	}

	@Test
	public void optionsMenuSwitchesDayAndWeekViewAndStoresTheChoice() {
		CsAppMl21Activity a = openOn(2030, 5, 3);
		assertEquals(7, texts(a, R.id.days_header).size());
		// The top-left spare button opens the options dialog.
		a.findViewById(R.id.hour_btns_topSpare).performClick();
		tap(dialog(), R.id.app_opt_dayWeekSwitch);
		assertEquals(1, texts(a, R.id.days_header).size());
		assertEquals("Mon 3 Jun 2030", text(a, R.id.date_buttonH));
		// The choice is written to config, so a screen opened later starts in day view.
		assertEquals("1", SettingsStore.loadSettings(context()).getAsString(s(R.string.app_cfg_param_view_days)));

		controller.pause().stop().destroy();
		a = open();
		assertEquals(1, texts(a, R.id.days_header).size());
		a.findViewById(R.id.hour_btns_topSpare).performClick();
		tap(dialog(), R.id.app_opt_dayWeekSwitch);
		assertEquals(7, texts(a, R.id.days_header).size());
		assertEquals("7", SettingsStore.loadSettings(context()).getAsString(s(R.string.app_cfg_param_view_days)));
	}

	@Test
	public void hourTapSelectsAndLongPressOnHourOrFreePlaceOpensSlotPopupWhoseAddOpensTheForm() {
		CsAppMl21Activity a = openOn(2030, 5, 3);
		hour(a, "9:00 AM").performClick();
		// selected is the HourButton's own flag; tapping another row clears it on the previous
		// one, leaving one row selected.
		assertTrue(hour(a, "9:00 AM").selected);
		hour(a, "10:00 AM").performClick();
		assertFalse(hour(a, "9:00 AM").selected);
		assertTrue(hour(a, "10:00 AM").selected);

		hour(a, "11:30 AM").performLongClick();
		tap(dialog(), R.id.hour_menu_add);
		Intent form = started(a);
		assertEquals(AddAppointmentActivity.class.getName(), form.getComponent().getClassName());
		// The extras carry the slot as separate ints with a zero-based month, so 5 is June.
		assertEquals("2030-5-3 11:30", form.getIntExtra("year", 0) + "-" + form.getIntExtra("month", 0) + "-"
				+ form.getIntExtra("day", 0) + " " + form.getIntExtra("hour", 0) + ":" + form.getIntExtra("minute", 0));

		// press Wed 5 Jun on the fourth row (9:30), then hold
		DayLinearLayout wed = dayColumn(a, 5);
		int rowHeight = a.getResources().getDimensionPixelSize(R.dimen.appointment_item_btn_minHeight);
		// With rows from 8:00 in 30-minute steps, row 3 counted from zero is 9:30, and y at three
		// and a half rows lands in its middle.
		wed.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, rowHeight * 3 + rowHeight / 2, 0));
		wed.performLongClick();
		tap(dialog(), R.id.hour_menu_add);
		form = started(a);
		assertEquals("2030-5-5 9:30", form.getIntExtra("year", 0) + "-" + form.getIntExtra("month", 0) + "-"
				+ form.getIntExtra("day", 0) + " " + form.getIntExtra("hour", 0) + ":" + form.getIntExtra("minute", 0));
	}

	@Test
	public void appointmentTapFillsFooterAndFooterButtonHidesIt() {
		// 9:30 on Jun 4 for 45 minutes is the only drawn appointment.
		long id = addAppointment(jane, servant(2), 2030, 5, 4, 9, 30, 45, OK);
		CsAppMl21Activity a = openOn(2030, 5, 3);
		View footer = a.findViewById(R.id.listview_footerA);
		assertEquals(View.GONE, footer.getVisibility());
		drawn(a).get(0).performClick();
		assertEquals(View.VISIBLE, footer.getVisibility());
		// The footer shows "surname name / phone", then the note and the progress note split by a
		// line of dashes.
		assertEquals("Doe Jane / 555", text(a, R.id.fotter_cu_name));
		assertEquals("note\n----\nprogress", text(a, R.id.fotter_text));
		assertEquals("9:30 AM", text(a, R.id.fotter_btn));
		assertEquals(R.drawable.service2_selector, bg(a.findViewById(R.id.fotter_btn)));

		a.findViewById(R.id.fotter_btn).performClick();
		idle();
		assertEquals(View.GONE, footer.getVisibility());
		// Hiding the footer leaves the appointment stored.
		assertEquals(1, count(s(R.string.db_tbl_appointment), "_id = ?", "" + id));
	}

	@Test
	public void appointmentLongPressEditsCachesMailsTextsCallsAndDeletesAfterConfirmation() {
		setConfig(s(R.string.app_cfg_param_useGsm), "Y");
		shadowOf(context().getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_TELEPHONY, true);
		// a row first, so that the appointment's id is another customer's id
		addAppointment(addCustomer("Roe", "Joe", "777", "joe@x.org", servant(5)), servant(5), 2030, 5, 20, 9, 0, 60, OK);
		// id and other are both Jane's on Jun 4; the long presses below hit the 9:00 one, which is
		// drawn first until it is moved away.
		long id = addAppointment(jane, servant(2), 2030, 5, 4, 9, 0, 60, OK);
		long other = addAppointment(jane, servant(2), 2030, 5, 4, 14, 0, 60, OK);
		CsAppMl21Activity a = openOn(2030, 5, 3);

		drawn(a).get(0).performLongClick();
		tap(dialog(), R.id.hour_item_menu_edit);
		assertEquals(id, started(a).getLongExtra("appointment_db_id", 0));

		drawn(a).get(0).performLongClick();
		tap(dialog(), R.id.hour_item_menu_send_email);
		// The mail intent is wrapped in EXTRA_INTENT, the way a chooser intent carries it.
		Intent mail = started(a).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("jane@x.org", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		// the texts carry the appointment's own day (Tue 4 Jun), not the first shown day
		Calendar tue = Calendar.getInstance();
		tue.set(2030, 5, 4, 9, 0);
		String when = TimeFormatter.formatDateTime(context(), tue);
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT), mail.getStringExtra(Intent.EXTRA_TEXT).contains(" " + when + "\n"));

		drawn(a).get(0).performLongClick();
		assertEquals(View.VISIBLE, dialog().findViewById(R.id.hour_item_menu_send_sms).getVisibility());
		tap(dialog(), R.id.hour_item_menu_send_sms);
		Intent sms = started(a);
		// SMS and call use the customer's phone 555 in smsto: and tel: URIs.
		assertEquals("smsto:555", sms.getData().toString());
		assertTrue(sms.getStringExtra("sms_body"), sms.getStringExtra("sms_body").contains(" " + when + "\n"));
		drawn(a).get(0).performLongClick();
		tap(dialog(), R.id.hour_item_menu_call);
		assertEquals("tel:555", started(a).getData().toString());

		drawn(a).get(0).performLongClick();
		tap(dialog(), R.id.hour_item_menu_copy2cache);
		// Copy adds a cached entry and leaves the original drawn.
		assertEquals(1, cached(a).size());
		assertEquals(2, drawn(a).size());

		drawn(a).get(0).performLongClick();
		tap(dialog(), R.id.hour_item_menu_move2cache);
		// Move sets the row's state to IN_CACHE, so it leaves the day column and joins the cache
		// row.
		assertEquals(IN_CACHE, (int) row(id).getAsInteger(s(R.string.tc_appointment_state)));
		assertEquals(2, cached(a).size());
		assertEquals(1, drawn(a).size());

		drawn(a).get(0).performLongClick();
		tap(dialog(), R.id.hour_item_menu_delete);
		// Cancel in the confirmation keeps the row; only OK deletes it.
		tap(dialog(), R.id.cancel_btn);
		assertEquals(1, count(s(R.string.db_tbl_appointment), "_id = ?", "" + other));
		drawn(a).get(0).performLongClick();
		tap(dialog(), R.id.hour_item_menu_delete);
		tap(dialog(), R.id.ok_btn);
		assertEquals(0, count(s(R.string.db_tbl_appointment), "_id = ?", "" + other));
		assertEquals(0, drawn(a).size());

		// With the phone setting "N", the SMS and call items are hidden.
		setConfig(s(R.string.app_cfg_param_useGsm), "N");
		addAppointment(jane, servant(2), 2030, 5, 4, 9, 0, 60, OK);
		a = openOn(2030, 5, 3);
		drawn(a).get(0).performLongClick();
		assertEquals(View.GONE, dialog().findViewById(R.id.hour_item_menu_send_sms).getVisibility());
		assertEquals(View.GONE, dialog().findViewById(R.id.hour_item_menu_call).getVisibility());
	}

	@Test
	public void cacheRowShowsEditsMovesCopiesMailsDeletesAndFillsSlots() {
		// A cached appointment has no date or time: -1 is stored in each of those columns.
		long id = addAppointment(jane, servant(2), -1, -1, -1, -1, -1, 60, IN_CACHE);
		CsAppMl21Activity a = openOn(2030, 5, 3);
		assertEquals("Doe Jane", cached(a).get(0).getText().toString());
		cached(a).get(0).performClick();
		// Without a time, the footer button shows "--:--".
		assertEquals("--:--", text(a, R.id.fotter_btn));
		assertEquals("Doe Jane / 555", text(a, R.id.fotter_cu_name));

		cached(a).get(0).performLongClick();
		tap(dialog(), R.id.cache_item_menu_edit);
		assertEquals(id, started(a).getLongExtra("appointment_db_id", 0));
		cached(a).get(0).performLongClick();
		tap(dialog(), R.id.cache_item_menu_send_email);
		Intent mail = started(a).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("jane@x.org", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

		// copy to the selected hour, then move there: refused, the copy holds the service
		hour(a, "10:00 AM").performClick();
		// The selected hour is the target for the cache menu's copy and move.
		cached(a).get(0).performLongClick();
		tap(dialog(), R.id.cache_item_menu_copy2hr);
		assertEquals(1, cached(a).size());
		assertEquals("3 10:00 AM", placeOf(a, drawn(a).get(0)));
		hour(a, "10:30 AM").performClick();
		cached(a).get(0).performLongClick();
		tap(dialog(), R.id.cache_item_menu_move2hr);
		// 10:30 overlaps the 60-minute copy at 10:00 for the same service, so the move is refused
		// and the row stays cached.
		assertEquals(IN_CACHE, (int) row(id).getAsInteger(s(R.string.tc_appointment_state)));
		assertEquals(1, cached(a).size());
		hour(a, "11:00 AM").performClick();
		cached(a).get(0).performLongClick();
		tap(dialog(), R.id.cache_item_menu_move2hr);
		// 11:00 starts when the copy ends, so this move goes through: state becomes OK and hour
		// 11.
		assertEquals(OK, (int) row(id).getAsInteger(s(R.string.tc_appointment_state)));
		assertEquals(11, (int) row(id).getAsInteger(s(R.string.tc_appointment_hour)));
		assertEquals(0, cached(a).size());
		assertEquals(2, drawn(a).size());

		// slot popups: put the chosen cache item into a slot, copy another one
		long put = addAppointment(jane, servant(3), -1, -1, -1, -1, -1, 30, IN_CACHE);
		long copied = addAppointment(jane, servant(4), -1, -1, -1, -1, -1, 30, IN_CACHE);
		a = openOn(2030, 5, 3);
		// Tapping a cached item chooses it for the slot popup's put and copy items.
		cached(a).get(0).performClick();
		hour(a, "2:00 PM").performLongClick();
		tap(dialog(), R.id.hour_menu_put_from_cache);
		// Put moves the chosen row itself to 14:00 on Jun 3 with state OK.
		assertEquals("2030-5-3 14:0 " + OK, when(put));
		cached(a).get(0).performClick();
		hour(a, "3:00 PM").performLongClick();
		tap(dialog(), R.id.hour_menu_copyFromCache);
		assertEquals(1, cached(a).size());
		// Copy leaves one cached item and adds an OK row at 15:00; this where clause names the
		// columns literally.
		assertEquals(1, count(s(R.string.db_tbl_appointment), "appointment_hour = 15 AND appointment_state = ?", "" + OK));
		// Drawn now: the 10:00 copy, the row moved to 11:00, the 14:00 put and the 15:00 copy.
		assertEquals(4, drawn(a).size());

		cached(a).get(0).performLongClick();
		tap(dialog(), R.id.cache_item_menu_delete);
		tap(dialog(), R.id.ok_btn);
		// copied was the last cached row, so deleting the only cache item removes it.
		assertEquals(0, count(s(R.string.db_tbl_appointment), "_id = ?", "" + copied));
		assertEquals(0, cached(a).size());
	}

	/**
	 * Formats a row as "y-m-d h:min state"; minute 0 prints as "0", giving for example "2030-5-3
	 * 14:0 1".
	 */
	static String when(long id) {
		ContentValues cv = row(id);
		return cv.getAsInteger(s(R.string.tc_appointment_year)) + "-" + cv.getAsInteger(s(R.string.tc_appointment_month)) + "-"
				+ cv.getAsInteger(s(R.string.tc_appointment_day)) + " " + cv.getAsInteger(s(R.string.tc_appointment_hour)) + ":"
				+ cv.getAsInteger(s(R.string.tc_appointment_minute)) + " " + cv.getAsInteger(s(R.string.tc_appointment_state));
	}

	@Test
	public void closingTheScreenPurgesAppointmentsOlderThanKeepDays() {
		// With keep days set to WEEK, closing the screen purges OK appointments more than a week
		// old, while cached rows stay whatever their date.
		setConfig(s(R.string.app_cfg_param_keep_days), "WEEK");
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -10);
		long old = addAppointment(jane, servant(2), c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), 9, 0, 30, OK);
		long oldCached = addAppointment(jane, servant(2), c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), 9, 0, 30, IN_CACHE);
		// -10 days and then +8 puts recent two days back, inside the week.
		c.add(Calendar.DAY_OF_MONTH, 8);
		long recent = addAppointment(jane, servant(2), c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), 9, 0, 30, OK);
		open();
		// Nothing is purged while the screen is open; the purge comes on close.
		assertEquals(3, count(s(R.string.db_tbl_appointment), null));
		controller.pause().stop().destroy();
		assertEquals(0, count(s(R.string.db_tbl_appointment), "_id = ?", "" + old));
		assertEquals(1, count(s(R.string.db_tbl_appointment), "_id = ?", "" + oldCached));
		assertEquals(1, count(s(R.string.db_tbl_appointment), "_id = ?", "" + recent));
	}

	// ---- rules the screen rests on

	@Test
	public void hasConflictCountsOnlyOverlapsOfTheSameServiceOnThatDayOutsideTheCache() {
		long a = addAppointment(jane, servant(2), 2030, 5, 3, 10, 0, 60, OK);
		addAppointment(jane, servant(2), 2030, 5, 3, 12, 0, 60, IN_CACHE);
		addAppointment(jane, servant(3), 2030, 5, 3, 14, 0, 60, OK);
		// The OK row runs 10:00 to 11:00 for service 2; each case probes one edge of it, and -1
		// excludes no appointment.
		assertTrue(conflict(3, 10, 30, 30, 2, -1));
		// 9:30 for 60 minutes ends at 10:30, inside the stored hour.
		assertTrue(conflict(3, 9, 30, 60, 2, -1));
		assertFalse(conflict(3, 9, 0, 60, 2, -1)); // ends when the other starts
		assertFalse(conflict(3, 11, 0, 30, 2, -1)); // starts when the other ends
		assertFalse(conflict(3, 12, 0, 30, 2, -1)); // only a cached copy there
		assertFalse(conflict(3, 14, 0, 30, 2, -1)); // another service
		assertFalse(conflict(4, 10, 0, 60, 2, -1)); // another day
		// Passing the stored appointment's own id leaves it out, so an edit does not clash with
		// itself.
		assertFalse(conflict(3, 10, 0, 60, 2, a)); // the appointment itself
	}

	@Test
	public void cacheUpdateMovesWhatOverlapsTheSlotOnTheFirstOfAMonthToo() {
		long first = addAppointment(jane, servant(2), 2030, 6, 1, 10, 0, 60, OK);
		long later = addAppointment(jane, servant(2), 2030, 6, 1, 11, 0, 60, OK);
		// A 10:30 slot on Jul 1 moves the 10:00 to 11:00 appointment to the cache but not the one
		// starting at 11:00.
		AppointmentStore.updateCacheForDay(context(), AppFixture.db(), 2030, 6, 1, 10, 30, SettingsStore.loadSettings(context()));
		assertEquals(IN_CACHE, (int) row(first).getAsInteger(s(R.string.tc_appointment_state)));
		assertEquals(OK, (int) row(later).getAsInteger(s(R.string.tc_appointment_state)));
	}

	static boolean conflict(int day, int h, int min, int duration, int service, long id) {
		// The month is fixed at 5 (June); the service const id is turned into its row id.
		return AppointmentStore.hasConflict(context(), AppFixture.db(), 2030, 5, day, h, min, duration, servant(service), id,
				SettingsStore.loadSettings(context()));
	}

	@Test
	public void hourRangeTakesEarliestStartAndLatestEndOverTheShownDays() {
		DatabaseHelper db = AppFixture.db();
		// With nothing stored the range is 23 and -1, a start above the end.
		assertEquals("23 -1", range(AppointmentStore.getHourRangeForDays(context(), null, db, 2030, 5, 3, 7)));
		addAppointment(jane, servant(2), 2030, 5, 4, 10, 0, 60, OK);
		addAppointment(jane, servant(2), 2030, 5, 5, 14, 0, 30, OK);
		addAppointment(jane, servant(2), 2030, 5, 5, 6, 30, 30, OK);
		// Jun 3 has nothing; Jun 5 starts at 6 and ends at 14:30, rounded up to 15
		assertEquals("6 15", range(AppointmentStore.getHourRangeForDays(context(), null, db, 2030, 5, 3, 7)));
		addAppointment(jane, servant(2), 2030, 5, 5, 15, 0, 30, OK);
		// a later end within the same hour still raises the rounded end: 15:30 gives 16
		assertEquals("6 16", range(AppointmentStore.getHourRangeForDays(context(), null, db, 2030, 5, 3, 7)));
		addAppointment(jane, servant(2), 2030, 6, 1, 7, 0, 30, OK);
		// the first of a month (Jul 1) reads its own and the day before's appointments
		assertEquals("7 8", range(AppointmentStore.getHourRangeForDays(context(), null, db, 2030, 6, 1, 1)));
		addAppointment(jane, servant(3), 2030, 5, 6, 23, 0, 90, OK);
		// carried over from Jun 6 into Jun 7 until 0:30
		assertEquals("0 1", range(AppointmentStore.getHourRangeForDays(context(), null, db, 2030, 5, 7, 1)));
	}

	@Test
	public void dayWithAnAppointmentRunningPastTheLastHourRowIsStillDrawn() {
		addAppointment(jane, servant(2), 2030, 5, 3, 10, 0, 60, OK);
		// 23:00 for two hours runs past midnight and past the last hour row, yet is still drawn on
		// the 11:00 PM row.
		addAppointment(jane, servant(2), 2030, 5, 3, 23, 0, 120, OK);
		CsAppMl21Activity a = openOn(2030, 5, 3);
		List<AppointmentButton> drawn = drawn(a);
		assertEquals(2, drawn.size());
		assertEquals("3 10:00 AM", placeOf(a, drawn.get(0)));
		assertEquals("3 11:00 PM", placeOf(a, drawn.get(1)));
	}

	static String range(int[] r) {
		// "start end" in hours, such as "6 15".
		return r[0] + " " + r[1];
	}

	@Test
	public void showDaysNumberMondayAsOneInDayColumnsAndArrows() {
		// show_days numbers Monday 1 and Sunday 7, so "7,1" leaves only Monday and Sunday as
		// working days.
		setConfig(s(R.string.app_cfg_param_show_days), "7,1");
		CsAppMl21Activity a = openOn(2030, 5, 3);
		ViewGroup header = (ViewGroup) a.findViewById(R.id.days_header);
		List<String> working = new ArrayList<>();
		for (int k = 0; k < header.getChildCount(); k++)
			if (header.getChildAt(k) instanceof DayButton
					&& ((DayButton) header.getChildAt(k)).workingDay)
				working.add(((Button) header.getChildAt(k)).getText().toString());
		assertEquals("[Mon 3 Jun, Sun 9 Jun]", working.toString());
		// A non-working day column takes no long press, so no slot popup opens there.
		assertFalse(dayColumn(a, 8).isLongClickable());
		assertTrue(dayColumn(a, 9).isLongClickable());

		setConfig(s(R.string.app_cfg_param_view_days), "1");
		a = openOn(2030, 5, 3);
		a.findViewById(R.id.date_arr_right).performClick();
		// In day view the right arrow skips from Monday straight to the next shown day, Sunday.
		assertEquals("Sun 9 Jun 2030", text(a, R.id.date_buttonH));
	}

	@Test
	public void datesOutside1971To2100AreRefusedByArrowsAndPicker() {
		CsAppMl21Activity a = openOn(2100, 11, 27);
		// Forward from the week of Dec 27 2100 would leave 2100, so the week stays; going back
		// still works.
		a.findViewById(R.id.date_arr_right).performClick();
		assertEquals("Mon 27 Dec", texts(a, R.id.days_header).get(0));
		a.findViewById(R.id.date_arr_left).performClick();
		assertEquals("Mon 20 Dec", texts(a, R.id.days_header).get(0));
		pick(a, 1971, 0, 1);
		// Back from Jan 1 1971 is refused, and that day stays first.
		a.findViewById(R.id.date_arr_left).performClick();
		assertEquals("Fri 1 Jan", texts(a, R.id.days_header).get(0));
		// A picked date in 1970 is refused too, and the screen keeps Jan 1 1971.
		pick(a, 1970, 11, 30);
		assertEquals("Fri 1 Jan", texts(a, R.id.days_header).get(0));
		// The week from Jan 1 lies wholly in January, so the date button names one month.
		assertEquals("Jan 1971", text(a, R.id.date_buttonH));
	}

	@Test
	public void keepDaysAlwaysKeepsPastAppointments() {
		// With the default keep days, even a row from 2001 survives closing the screen.
		long old = addAppointment(jane, servant(2), 2001, 0, 1, 9, 0, 30, OK);
		open();
		controller.pause().stop().destroy();
		assertEquals(1, count(s(R.string.db_tbl_appointment), "_id = ?", "" + old));
	}
}
