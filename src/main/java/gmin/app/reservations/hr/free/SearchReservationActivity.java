/*
 * Lists one customer's appointments within a date range in a result table. onStart loads every
 * user row into customerMap as "surname name" and feeds the trimmed names to the autocomplete
 * customer field. onSearchClick matches the typed text against those names to get an id, and
 * showUserAppointments queries that customer's appointments between fromDate and toDate. The date
 * bounds are static, so every instance shares them, and onCreate fills them only while they are
 * still null. The OK button and onDestroy both set a result whose date extras are -1 and whose
 * time is empty.
 */
package gmin.app.reservations.hr.free;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

public class SearchReservationActivity extends Activity {

	AutoCompleteTextView customerInput;
	private ArrayAdapter suggestionAdapter;
	/**
	 * Static, so every instance shares the name array last built in onStart; it is rebuilt only
	 * when customerMap is non-empty.
	 */
	private static String[] customerNames;

	SettingsStore dataHelper = null;
	DatabaseHelper databaseHelper = null;
	ContentValues settings = null;
	IdNameMap customerMap = new IdNameMap();

	/**
	 * Holds -1 only until onCreate replaces it with the UNKNOWN_ID integer resource.
	 */
	long unknownUserId = -1;

	Activity activity = this;

	/**
	 * Inclusive search bounds written into the SQL in showUserAppointments and read by onDateClick
	 * and onCreateOptionsMenu; being static, a chosen range carries over to later instances.
	 */
	static Calendar fromDate = null;
	static Calendar toDate = null;

	final Handler.Callback optionsCallback = new SearchReservationOptionsCallback(this);

	/**
	 * Anything other than R.id.srch_opt_from, including the initial -1, makes onDateClick edit
	 * toDate.
	 */
	static int selectedDateOption = -1;

	private DatePickerDialog.OnDateSetListener dateSetListener = new SearchReservationDateListener(this);

	// The customer field's one watcher, taken off before each onStart adds it again.
	private final SearchReservationTextWatcher textWatcher = new SearchReservationTextWatcher(this);

	/**
	 * Rebuilds customerMap from every row of the user table, keyed by _id. It always returns true,
	 * so callers learn nothing from the result.
	 */
	private boolean loadCustomers() {
		IdNameMap customers = new IdNameMap();

		String table = getApplicationContext().getResources().getString(R.string.db_tbl_user);
		String[] columns = new String[] { "_id",
				getApplicationContext().getResources().getString(R.string.tc_user_name),
				getApplicationContext().getResources().getString(R.string.tc_user_surname), };
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		Cursor cursor = db.query(table, columns, null, null, null, null, null, null);

		// The map is a reused field, so it is cleared first; otherwise names from an earlier
		// onStart would remain.
		customerMap.clear();
		// unknownUserId is the no-customer sentinel that onSearchClick compares against.
		customerMap.setUnknownId(unknownUserId);

		// An empty table skips the loop and leaves the map empty, and onStart then returns before
		// attaching suggestions.
		if (cursor.moveToFirst()) {
			Long id = new Long(0);

			do {
				id = cursor.getLong(cursor.getColumnIndex("_id"));
				// Surname comes first. Surname S and name N become "S N"; a null column joins in
				// as the text "null" through string concatenation.
				customerMap.put(
						id,
						cursor.getString(cursor.getColumnIndex(getApplicationContext().getResources().getString(
								R.string.tc_user_surname)))
								+ " "
								+ cursor.getString(cursor.getColumnIndex(getApplicationContext().getResources().getString(
										R.string.tc_user_name))));
			} while (cursor.moveToNext());
		}
		cursor.close();

		return true;
	}

	/**
	 * Replaces the contents of result_table with this customer's appointments dated from fromDate
	 * to toDate, except those in the in-cache state, sorted by date and time. The row colour comes
	 * from the servant found for the customer's group id; if no servant is found, the table is
	 * neither cleared nor filled.
	 */
	public void showUserAppointments(long customerId) {
		ContentValues user = UserRepository.getUser(getApplicationContext(), customerId);
		String customerName = "";
		customerName = user
				.getAsString(getApplicationContext().getResources().getString(R.string.tc_user_surname))
				+ " "
				+ user.getAsString(getApplicationContext().getResources().getString(R.string.tc_user_name));

		ContentValues servant = DefaultServantStore.getServant(activity,
				(Integer) user.get(getApplicationContext().getResources().getString(R.string.tc_user_group_id)));
		if(servant != null) {
		int servantId = servant.getAsInteger(activity.getString(R.string.tc_servant_const_id));
		int color = ServantColors.getBackgroundResource(getApplicationContext(), servantId);

		TableLayout.LayoutParams rowlenParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,
				TableLayout.LayoutParams.WRAP_CONTENT);
		rowlenParams.setMargins(0, 3, 0, 3);

		TableLayout tableLayout = (TableLayout) findViewById(R.id.result_table);
		tableLayout.setPadding(2, 2, 2, 2);
		// Clearing first makes each search replace the earlier rows instead of appending to them.
		tableLayout.removeAllViews();

		String table = getApplicationContext().getResources().getString(R.string.db_tbl_appointment);
		String[] columns = new String[] { "_id",
				getResources().getString(R.string.tc_appointment_year),
				getResources().getString(R.string.tc_appointment_month),
				getResources().getString(R.string.tc_appointment_day),
				getResources().getString(R.string.tc_appointment_hour),
				getResources().getString(R.string.tc_appointment_minute),
				getResources().getString(R.string.tc_appointment_servant_id),
				getResources().getString(R.string.tc_appointment_user_id),
				getResources().getString(R.string.tc_appointment_state),
				getResources().getString(R.string.tc_appointment_note), };
		// Each side is turned into 'YYYY-MM-DD' text so that BETWEEN compares in date order.
		// Stored months are zero-based like Calendar.MONTH, so 1 is added, and substr('0'||x, -2)
		// pads to two digits: month 0 and day 5 become '01' and '05'. Both bounds are inclusive,
		// and their values are written straight into the SQL text.
		String whereClause = getResources().getString(R.string.tc_appointment_user_id) + " = ?" + "AND "
				+ getResources().getString(R.string.tc_appointment_state) + " <> ? " + " AND ( "
				+ "strftime('%Y-%m-%d', " + getResources().getString(R.string.tc_appointment_year)
				+ "||'-'||" + "substr('0' || (" + getResources().getString(R.string.tc_appointment_month)
				+ "+1), -2) ||'-'||" + "substr('0' || (" + getResources().getString(R.string.tc_appointment_day)
				+ "), -2), " + " '-0 day' )" + " BETWEEN " + "strftime('%Y-%m-%d', " + fromDate.get(Calendar.YEAR)
				+ "||'-'||" + "substr('0' || (" + fromDate.get(Calendar.MONTH) + "+1), -2) ||'-'||" + "substr('0' || ("
				+ fromDate.get(Calendar.DAY_OF_MONTH) + "), -2), " + " '-0 day' )" + " AND " + "strftime('%Y-%m-%d', "
				+ toDate.get(Calendar.YEAR) + "||'-'||" + "substr('0' || (" + toDate.get(Calendar.MONTH)
				+ "+1), -2) ||'-'||" + "substr('0' || (" + toDate.get(Calendar.DAY_OF_MONTH) + "), -2), "
				+ " '-0 day' )" + " )";
		// Binds the two placeholders in order: the customer id, then the in-cache state that <>
		// excludes.
		String[] whereArgs = new String[] { customerId + ""
				, getResources().getInteger(R.integer.APPOINTMENT_STATE_IN_CACHE)
				+ "" };

		// A single Calendar is reused for every row; set(year, month, day) leaves its time fields
		// alone, and the date format does not show them.
		Calendar cal = Calendar.getInstance();
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		// The ORDER BY uses literal column names, so it relies on the tc_appointment_* strings
		// resolving to these names.
		Cursor cursor = db.query(table, columns, whereClause, whereArgs, null, null,
				"appointment_year,appointment_month,appointment_day,appointment_hour,appointment_minute", null);

		if (cursor.moveToFirst()) {
			do {
				int year = cursor.getInt(cursor.getColumnIndex(getApplicationContext().getResources().getString(
						R.string.tc_appointment_year)));
				int month = cursor.getInt(cursor.getColumnIndex(getApplicationContext().getResources().getString(
						R.string.tc_appointment_month)));
				int day = cursor.getInt(cursor.getColumnIndex(getApplicationContext().getResources().getString(
						R.string.tc_appointment_day)));
				int hour = cursor.getInt(cursor.getColumnIndex(getApplicationContext().getResources().getString(
						R.string.tc_appointment_hour)));
				int minute = cursor.getInt(cursor.getColumnIndex(getApplicationContext().getResources().getString(
						R.string.tc_appointment_minute)));

				cal.set(year, month, day);

				// %te gives the day without padding and %tB the full month name in the default
				// locale, so day 5 of month 0 shows as "5-January-" followed by the year.
				String dateStr = String.format(Locale.getDefault(), "%te-%tB-%tY", cal, cal, cal);

				String timeStr = TimeFormatter.formatTime(getApplicationContext(), hour, minute);

				TextView txtAppDate = new TextView(getApplicationContext());
				txtAppDate.setPadding(5, 2, 5, 2);
				txtAppDate.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				txtAppDate.setTextAppearance(this, R.style.appointment_item_ok_style);
				txtAppDate.setText(dateStr + "  " + timeStr);
				txtAppDate.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);

				TextView txtCstName = new TextView(getApplicationContext());
				txtCstName.setPadding(15, 2, 5, 2);
				txtCstName.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				txtCstName.setTextAppearance(this, R.style.appointment_item_ok_style);
				txtCstName.setText(customerName);

				TableRow row = new TableRow(getApplicationContext());
				row.setBackgroundResource(color);
				row.setPadding(5, 2, 15, 2);
				// The click listener gets the row's date and formatted time; the long-click
				// listener gets only the activity.
				row.setOnClickListener(new SearchResultClickListener(this, year, month, day, timeStr));
				row.setOnLongClickListener(new SearchResultLongClickListener(this));
				row.addView(txtAppDate);
				row.addView(txtCstName);

				tableLayout.addView(row, rowlenParams);
				tableLayout.refreshDrawableState();

			} while (cursor.moveToNext());
		}
		cursor.close();
		tableLayout.refreshDrawableState();
		}
	}

	/**
	 * Ignores any view but ok_btn, still returns true, and hands back the neutral -1 result before
	 * closing.
	 */
	public boolean onOkClick(View view) {
		if (view.getId() == R.id.ok_btn) {
			Intent intent = new Intent();
			intent.putExtra("to_year", -1);
			intent.putExtra("to_month", -1);
			intent.putExtra("to_day", -1);
			intent.putExtra("to_time", "");
			setResult(RESULT_OK, intent);
			finish();
		}

		return true;
	}

	/**
	 * Opens a date picker preset to the bound chosen by selectedDateOption; the picked date goes
	 * to dateSetListener.
	 */
	public boolean onDateClick(Button view) {

		int year = 0;
		int monthOfYear = 0;
		int dayOfMonth = 0;

		if (selectedDateOption == R.id.srch_opt_from) {
			year = fromDate.get(Calendar.YEAR);
			monthOfYear = fromDate.get(Calendar.MONTH);
			dayOfMonth = fromDate.get(Calendar.DAY_OF_MONTH);
		} else {
			year = toDate.get(Calendar.YEAR);
			monthOfYear = toDate.get(Calendar.MONTH);
			dayOfMonth = toDate.get(Calendar.DAY_OF_MONTH);
		}

		DatePickerDialog dateDialog = new DatePickerDialog(view.getContext(), dateSetListener, year, monthOfYear,
				dayOfMonth);

		dateDialog.show();

		return false;
	}

	/**
	 * Resolves the typed name to an id through an exact, case-sensitive match against trimmed map
	 * values. If two customers share a name, the first entry the iteration reaches wins. Blank
	 * input or no match changes nothing, so earlier results stay on screen.
	 */
	public boolean onSearchClick(View view) {
		if (view.getId() == R.id.search_btn) {
			String customerNameStr = customerInput.getText().toString().trim();
			if (customerNameStr == null || customerNameStr.length() == 0) {
				return true;
			}
			long customerId = unknownUserId;
			Iterator it = customerMap.entrySet().iterator();
			Map.Entry pair = null;
			while (it.hasNext()) {
				pair = (Map.Entry) it.next();
				if (customerNameStr.equals(((String) pair.getValue()).trim())) {
					customerId = (Long) pair.getKey();
					break;
				}
			}
			// A query runs only when the name resolved to a real id.
			if (customerId != unknownUserId) {
				showUserAppointments(customerId);
			}
		}
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.search_reservation_layout);

		dataHelper = new SettingsStore(getApplicationContext());
		settings = SettingsStore.loadSettings(getApplicationContext());
		databaseHelper = new DatabaseHelper(getApplicationContext());

		customerInput = (AutoCompleteTextView) findViewById(R.id.customer_edit);
		customerInput.setHint(getApplicationContext().getResources().getString(R.string.text_enter_name_prompt));

		unknownUserId = getApplicationContext().getResources().getInteger(R.integer.UNKNOWN_ID);

		((Button) findViewById(R.id.search_btn)).setOnClickListener(new SearchReservationSearchClickListener(this));

		((Button) findViewById(R.id.ok_btn)).setOnClickListener(new SearchReservationOkClickListener(this));

		// The default range runs from now to one month ahead and is applied only while the static
		// fields are still unset.
		if (fromDate == null) {
			fromDate = Calendar.getInstance();
		}

		if (toDate == null) {
			toDate = Calendar.getInstance();
			toDate.add(Calendar.MONTH, 1);
		}
		((Button) findViewById(R.id.menu_btn)).setOnClickListener(new SearchReservationMenuClickListener(this));

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		Button anchor = (Button) findViewById(R.id.ok_btn);
		String menuName = getBaseContext().getResources().getString(R.string.app_options_label_text);

		String fromDateStr = String.format(Locale.getDefault(), "%td-%tb-%tY", fromDate, fromDate, fromDate);
		String toDateStr = String.format(Locale.getDefault(), "%td-%tb-%tY", toDate, toDate, toDate);

		OptionsMenuHelper.showOptionsMenu(anchor, menuName, optionsCallback, fromDateStr, toDateStr);

		return false;
	}

	@Override
	protected void onDestroy() {
		// Closes the database helper, then sets the same neutral result as the OK button.
		super.onDestroy();
		databaseHelper.close();

		Intent intent = new Intent();
		intent.putExtra("to_year", -1);
		intent.putExtra("to_month", -1);
		intent.putExtra("to_day", -1);
		intent.putExtra("to_time", "");
		setResult(RESULT_OK, intent);
	}

	@Override
	protected void onStart() {
		super.onStart();

		loadCustomers();

		if (!customerMap.isEmpty()) {
			customerNames = new String[customerMap.size()];
			int i = 0;
			for (String item : customerMap.values()) {
				customerNames[i] = item.trim();
				i++;
			}
		} else {
			return;
		}

		customerInput = (AutoCompleteTextView) findViewById(R.id.customer_edit);
		// The adapter gets both the name array and the map, so it can work with names and ids
		// together.
		suggestionAdapter = new CustomerSuggestionAdapter(this, android.R.layout.simple_dropdown_item_1line,
				customerNames, customerMap);
		customerInput.setAdapter(suggestionAdapter);
		customerInput.removeTextChangedListener(textWatcher);
		customerInput.addTextChangedListener(textWatcher);

	}

}
