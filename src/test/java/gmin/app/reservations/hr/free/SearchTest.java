/*
 * Robolectric tests of the two search screens, SearchReservationActivity for a customer name and
 * SearchServiceReservationActivity for a service group, both opened from the main screen's options
 * menu through a search sub-dialog. Each screen keeps its date range in static fromDate and toDate
 * fields, set from a range menu with date pickers. Results are read from result_table rows as
 * "date  time | name". Clicking a row finishes the screen, and back hands the result to the main
 * screen, which then shows that day first.
 */
package gmin.app.reservations.hr.free;

import static gmin.app.reservations.hr.free.AppFixture.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.TextView;

import gmin.app.reservations.hr.free.shape.DayButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The search screens, opened from the appointments screen's options menu. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	private CsAppMl21Activity main;
	private int ok;

	@Before
	public void setUp() throws Exception {
		startApp();
		// a fresh process: the search range starts at its default again
		SearchReservationActivity.fromDate = SearchReservationActivity.toDate = null;
		SearchServiceReservationActivity.fromDate = SearchServiceReservationActivity.toDate = null;
		main = Robolectric.buildActivity(CsAppMl21Activity.class).setup().get();
		idle();
		ok = i(R.integer.APPOINTMENT_STATE_OK);
	}

	/** Top-left button -> options menu -> search -> the given choice. */
	private <T extends Activity> T open(int choice, Class<T> type) {
		// Two dialogs in a row: first the options menu, then the search choices. The idle() after
		// each click makes the latest dialog the one just opened.
		main.findViewById(R.id.hour_btns_topSpare).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.app_opt_search).performClick();
		idle();
		ShadowDialog.getLatestDialog().findViewById(choice).performClick();
		idle();
		return nextStarted(main, type);
	}

	private static Calendar day(int fromToday) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, fromToday);
		return c;
	}

	private long add(long user, int constId, Calendar d, int h, int state) {
		return addAppointment(user, servant(constId), d.get(Calendar.YEAR), d.get(Calendar.MONTH),
				d.get(Calendar.DAY_OF_MONTH), h, 0, 30, state);
	}

	private static String row(Calendar d, String time, String name) {
		// The day is not padded and the month is written in full, in the default locale, for
		// example "5-March-2031  9:00 AM | Smith Ann".
		return String.format(Locale.getDefault(), "%te-%tB-%tY", d, d, d) + "  " + time + " | " + name;
	}

	private static List<String> rows(Activity a) {
		ViewGroup t = a.findViewById(R.id.result_table);
		List<String> out = new ArrayList<>();
		for (int i = 0; i < t.getChildCount(); i++) {
			ViewGroup r = (ViewGroup) t.getChildAt(i);
			// Assumes every child of result_table is a ViewGroup whose first two children are
			// TextViews: the date and time, then the name.
			out.add(((TextView) r.getChildAt(0)).getText() + " | " + ((TextView) r.getChildAt(1)).getText());
		}
		return out;
	}

	private static int bg(View v) {
		// Works only for backgrounds created from a resource id; the value is compared with
		// R.drawable ids.
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	private static void searchName(SearchReservationActivity a, String name) {
		((AutoCompleteTextView) a.findViewById(R.id.customer_edit)).setText(name);
		a.findViewById(R.id.search_btn).performClick();
	}

	/** Menu button -> range entry -> date picker -> OK. */
	private static void pickRangeEnd(Activity a, int entry, int y, int m, int d) {
		a.findViewById(R.id.menu_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(entry).performClick();
		idle();
		DatePickerDialog dp = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The month is zero-based, as in DatePicker, so (2031, 0, 5) is 5 January 2031.
		dp.updateDate(y, m, d);
		dp.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	private static String[] rangeMenu(Activity a) {
		a.findViewById(R.id.menu_btn).performClick();
		Dialog menu = ShadowDialog.getLatestDialog();
		// The from and to entries show the current ends of the range as their labels.
		String[] shown = { ((Button) menu.findViewById(R.id.srch_opt_from)).getText().toString(),
				((Button) menu.findViewById(R.id.srch_opt_to)).getText().toString() };
		// The menu is dismissed so that it does not stay open over the screen.
		menu.dismiss();
		return shown;
	}

	/** The user leaves the search screen: its result reaches the appointments screen. */
	private void back(Activity search) {
		assertTrue(search.isFinishing());
		shadowOf(main).receiveResult(search.getIntent(), shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		idle();
	}

	private String shownDay() {
		DayButton first = (DayButton) ((ViewGroup) main.findViewById(R.id.days_header)).getChildAt(0);
		return first.year + "-" + first.month + "-" + first.day;
	}

	private static String ymd(Calendar c) {
		return c.get(Calendar.YEAR) + "-" + c.get(Calendar.MONTH) + "-" + c.get(Calendar.DAY_OF_MONTH);
	}

	@Test
	public void searchByCustomerName() {
		long ann = addCustomer("Smith", "Ann", "111", "a@x", servant(3));
		long bob = addCustomer("Brown", "Bob", "222", "b@x", servant(3));
		add(ann, 3, day(5), 10, ok);
		add(ann, 3, day(2), 9, ok);
		add(bob, 3, day(3), 11, ok);
		SearchReservationActivity a = open(R.id.searchbyname_btn, SearchReservationActivity.class);

		ListAdapter names = ((AutoCompleteTextView) a.findViewById(R.id.customer_edit)).getAdapter();
		List<Object> offered = new ArrayList<>();
		for (int i = 0; i < names.getCount(); i++) offered.add(names.getItem(i));
		// The name field offers full names as "surname given".
		assertTrue(offered.containsAll(Arrays.asList("Smith Ann", "Brown Bob")));

		searchName(a, "Smith Ann");
		// Results come in date order even though they were added out of order, and the other
		// customer's appointment is left out.
		assertEquals(Arrays.asList(row(day(2), "9:00 AM", "Smith Ann"), row(day(5), "10:00 AM", "Smith Ann")), rows(a));
		// A row's background follows its service group: appointments added with 3 get
		// service3_selector.
		assertEquals(R.drawable.service3_selector, bg(((ViewGroup) a.findViewById(R.id.result_table)).getChildAt(0)));
	}

	@Test
	public void searchByServiceGroup() {
		long ann = addCustomer("Smith", "Ann", "111", "a@x", servant(3));
		long bob = addCustomer("Brown", "Bob", "222", "b@x", servant(4));
		add(ann, 3, day(2), 9, ok);
		add(bob, 4, day(4), 10, ok);
		add(bob, 4, day(1), 15, ok);
		SearchServiceReservationActivity a = open(R.id.searchbygroup_btn, SearchServiceReservationActivity.class);

		Button service = a.findViewById(R.id.srchPerSrvc_service_spinner_btn);
		service.performClick();
		AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
		// The picker lists the services in order from index 0, so index 3 is "Service 4".
		assertEquals("Service 4", shadowOf(list).getItems()[3].toString());
		shadowOf(list).clickOnItem(3);
		idle();
		assertEquals("Service 4", service.getText().toString());
		// The picked service changes both the button's label and its background.
		assertEquals(R.drawable.service4_selector, bg(service));

		a.findViewById(R.id.srchPerSrvc_search_btn).performClick();
		assertEquals(Arrays.asList(row(day(1), "3:00 PM", "Brown Bob"), row(day(4), "10:00 AM", "Brown Bob")), rows(a));
		assertEquals(R.drawable.service4_selector, bg(((ViewGroup) a.findViewById(R.id.result_table)).getChildAt(0)));
	}

	@Test
	public void rangeMenuSetsFromAndToDates() {
		long ann = addCustomer("Smith", "Ann", "111", "a@x", servant(1));
		// The appointment is in January 2031: outside the default range and inside the range
		// picked below, so each screen finds exactly one row.
		addAppointment(ann, servant(1), 2031, 0, 20, 9, 0, 30, ok);
		Calendar from = day(0), to = day(0);
		to.add(Calendar.MONTH, 1);
		// The default range runs from today to one month ahead, shown as zero-padded day, short
		// month and year, for example "05-Jan-2031".
		String[] dflt = { String.format(Locale.getDefault(), "%td-%tb-%tY", from, from, from),
				String.format(Locale.getDefault(), "%td-%tb-%tY", to, to, to) };

		SearchReservationActivity byName = open(R.id.searchbyname_btn, SearchReservationActivity.class);
		// The second screen is opened from main while the first is still open; each keeps its own
		// range.
		SearchServiceReservationActivity byGroup = open(R.id.searchbygroup_btn, SearchServiceReservationActivity.class);
		for (Activity a : new Activity[] { byName, byGroup }) {
			assertArrayEquals(dflt, rangeMenu(a));
			pickRangeEnd(a, R.id.srch_opt_from, 2031, 0, 5);
			pickRangeEnd(a, R.id.srch_opt_to, 2031, 1, 7);
			assertArrayEquals(new String[] { "05-Jan-2031", "07-Feb-2031" }, rangeMenu(a));
		}
		// the picked range is the one searched
		searchName(byName, "Smith Ann");
		byGroup.findViewById(R.id.srchPerSrvc_search_btn).performClick();
		assertEquals(1, rows(byName).size());
		assertEquals(1, rows(byGroup).size());
	}

	@Test
	public void resultRowShowsItsDayOnAppointmentsScreen() {
		long ann = addCustomer("Smith", "Ann", "111", "a@x", servant(1));
		add(ann, 1, day(9), 14, ok);
		add(ann, 1, day(20), 9, ok);

		SearchReservationActivity byName = open(R.id.searchbyname_btn, SearchReservationActivity.class);
		searchName(byName, "Smith Ann");
		((ViewGroup) byName.findViewById(R.id.result_table)).getChildAt(0).performClick();
		// Clicking a row returns the appointment's time in the "to_time" extra, formatted as the
		// row shows it.
		assertEquals("2:00 PM", shadowOf(byName).getResultIntent().getStringExtra("to_time"));
		back(byName);
		assertEquals(ymd(day(9)), shownDay());
		assertEquals("2:00 PM", main.selectedTime);

		SearchServiceReservationActivity byGroup = open(R.id.searchbygroup_btn, SearchServiceReservationActivity.class);
		byGroup.findViewById(R.id.srchPerSrvc_search_btn).performClick();
		((ViewGroup) byGroup.findViewById(R.id.result_table)).getChildAt(1).performClick();
		back(byGroup);
		assertEquals(ymd(day(20)), shownDay());

		// OK returns no date: the screen stays on that day
		byName = open(R.id.searchbyname_btn, SearchReservationActivity.class);
		byName.findViewById(R.id.ok_btn).performClick();
		back(byName);
		assertEquals(ymd(day(20)), shownDay());
	}

	@Test
	public void rangeEndsAreInclusiveAndCachedAppointmentsLeftOut() {
		long ann = addCustomer("Smith", "Ann", "111", "a@x", servant(2));
		Calendar before = day(0), first = day(0), last = day(0), after = day(0);
		// Month 8 is September, zero-based, so the range runs from 28 September to 3 October 2031
		// and crosses a month end.
		before.set(2031, 8, 27);
		first.set(2031, 8, 28);
		last.set(2031, 9, 3);
		after.set(2031, 9, 4);
		add(ann, 2, before, 9, ok);
		add(ann, 2, first, 9, ok);
		add(ann, 2, first, 10, i(R.integer.APPOINTMENT_STATE_IN_CACHE));
		add(ann, 2, last, 17, i(R.integer.APPOINTMENT_STATE_NO_ACK));
		add(ann, 2, after, 9, ok);
		// Both ends of the range are included. The appointment in cache is left out, while the
		// NO_ACK one is kept.
		List<String> expected = Arrays.asList(row(first, "9:00 AM", "Smith Ann"), row(last, "5:00 PM", "Smith Ann"));

		SearchReservationActivity byName = open(R.id.searchbyname_btn, SearchReservationActivity.class);
		SearchServiceReservationActivity byGroup = open(R.id.searchbygroup_btn, SearchServiceReservationActivity.class);
		for (Activity a : new Activity[] { byName, byGroup }) {
			pickRangeEnd(a, R.id.srch_opt_from, 2031, 8, 28);
			pickRangeEnd(a, R.id.srch_opt_to, 2031, 9, 3);
		}
		searchName(byName, "Smith Ann");
		assertEquals(expected, rows(byName));
		byGroup.findViewById(R.id.srchPerSrvc_service_spinner_btn).performClick();
		// Item 1 is the second service, the group these appointments were added with.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		idle();
		byGroup.findViewById(R.id.srchPerSrvc_search_btn).performClick();
		assertEquals(expected, rows(byGroup));
	}

	@Test
	public void unknownOrBlankNameLeavesResults() {
		long ann = addCustomer("Smith", "Ann", "111", "a@x", servant(1));
		add(ann, 1, day(1), 9, ok);
		SearchReservationActivity a = open(R.id.searchbyname_btn, SearchReservationActivity.class);
		// Spaces around the name are ignored, so the padded name still finds the customer.
		searchName(a, "  Smith Ann ");
		List<String> found = rows(a);
		assertEquals(1, found.size());
		searchName(a, "Smith");
		// A partial name or a blank one finds no match and leaves the previous results on screen,
		// not an empty table.
		assertEquals(found, rows(a));
		searchName(a, "   ");
		assertEquals(found, rows(a));
	}
}
