/*
 * Lists, for one selected servant, the appointments in a date range whose customer belongs to that
 * servant's group. onStart sets the default servant as the selection and paints the service
 * button, and setServiceButton replaces the selection with new ids, name and colour. onSearchClick
 * passes selectedServiceId to showServiceAppointments. That method queries every appointment dated
 * between the static fromDate and toDate, except the in-cache state, and drops rows whose
 * customer's group id differs from the selection. The OK button and onDestroy both set a result
 * whose date extras are -1.
 */
package gmin.app.reservations.hr.free;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;

public class SearchServiceReservationActivity extends Activity {

	Button serviceButton = null;
	/**
	 * Const id of the selected servant; it picks the row and button background colour.
	 */
	private int servantConstId;
	private ArrayAdapter suggestionAdapter = null;

	SettingsStore dataHelper = null;
	DatabaseHelper databaseHelper = null;
	ContentValues settings = null;
	/**
	 * Filled by loadServants with "surname name" per servant _id.
	 */
	private IdNameMap servantMap = new IdNameMap();
	private IdNameMap userMap = new IdNameMap();

	/**
	 * Holds -1 only until onCreate loads the UNKNOWN_ID integer resource.
	 */
	long unknownServantId = -1;
	/**
	 * Id of the selected servant; showServiceAppointments compares it with each customer's group
	 * id.
	 */
	long selectedServiceId = -1;

	Activity activity = this;

	/**
	 * Static bounds shared by every instance and written into the SQL text; onCreate sets them
	 * only while they are null.
	 */
	static Calendar fromDate = null;
	static Calendar toDate = null;

	Handler.Callback menuCallback = new ServicePickCallback(this);
	
	final Handler.Callback optionsCallback = new SearchServiceOptionsCallback(this);

	/**
	 * Anything other than R.id.srch_opt_from, including the initial -1, makes onDateClick edit
	 * toDate.
	 */
	static int selectedDateOption = -1;

	/**
	 * Both ids must change together: the list filter uses servantId, while the row and button
	 * colour use servantConstId.
	 */
	final void setServiceButton(long servantId, int servantConstId,
			String servantName) {
		serviceButton.setBackgroundResource(ServantColors.getBackgroundResource(
				getApplicationContext(), servantConstId));
		serviceButton.setTextColor(Color.WHITE);
		serviceButton.setText(servantName);

		selectedServiceId = servantId;
		this.servantConstId = servantConstId;
	}

	/**
	 * Puts each servant row into servantMap keyed by _id, so a reload on each onStart overwrites
	 * same-id entries instead of adding copies. It always returns true.
	 */
	private boolean loadServants() {
		String table = getApplicationContext().getResources().getString(
				R.string.db_tbl_servant);
		String[] columns = new String[] {
				"_id",
				getApplicationContext().getResources().getString(
						R.string.tc_servant_name),
				getApplicationContext().getResources().getString(
						R.string.tc_servant_surname),
				getApplicationContext().getResources().getString(
						R.string.tc_servant_is_default),
				getApplicationContext().getResources().getString(
						R.string.tc_servant_available),
				getApplicationContext().getResources().getString(
						R.string.tc_servant_const_id), };
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		Cursor cursor = db.query(table, columns, null, null, null, null, null,
				null);

		if (cursor.moveToFirst()) {
			Long id = new Long(0);

			do {
				id = cursor.getLong(cursor
						.getColumnIndex("_id"));
				servantMap.put(
						id,
						cursor.getString(cursor.getColumnIndex(getApplicationContext().getResources().getString(R.string.tc_servant_surname)))
								+ " "
								+ cursor.getString(cursor.getColumnIndex(getApplicationContext().getResources().getString(R.string.tc_servant_name))));
			} while (cursor.moveToNext());
		}
		cursor.close();

		return true;
	}

	/**
	 * Replaces the contents of result_table with the matching appointments, sorted by date and
	 * time. The group filter is applied per row in Java, so every appointment in the range is read
	 * from the database.
	 */
	public void showServiceAppointments(long serviceId) {
		TableLayout.LayoutParams rowlenParams = new TableLayout.LayoutParams(
				TableLayout.LayoutParams.MATCH_PARENT,
				TableLayout.LayoutParams.WRAP_CONTENT);
		rowlenParams.setMargins(0, 3, 0, 3);

		TableLayout tableLayout = (TableLayout) findViewById(R.id.result_table);
		tableLayout.setPadding(2, 2, 2, 2);
		// Clearing first makes each search replace the earlier rows.
		tableLayout.removeAllViews();

		String table = getApplicationContext().getResources().getString(
				R.string.db_tbl_appointment);
		String[] columns = new String[] {
				"_id",
				getResources().getString(R.string.tc_appointment_year),
				getResources().getString(R.string.tc_appointment_month),
				getResources().getString(R.string.tc_appointment_day),
				getResources().getString(R.string.tc_appointment_hour),
				getResources().getString(R.string.tc_appointment_minute),
				getResources().getString(R.string.tc_appointment_user_id),
				getResources().getString(R.string.tc_appointment_state),
				getResources().getString(R.string.tc_appointment_note), };
		// Dates are compared as 'YYYY-MM-DD' text: the zero-based month gets 1 added, and
		// substr('0'||x, -2) pads to two digits, so month 0 and day 5 give '01' and '05'. Both
		// bounds are inclusive and go into the SQL as literal values; unlike the customer search,
		// nothing here limits the rows by user.
		String whereClause = getResources().getString(
						R.string.tc_appointment_state)
				+ " <> ? "
				+ " AND ( "
				+ "strftime('%Y-%m-%d', "
				+ getResources().getString(R.string.tc_appointment_year)
				+ "||'-'||"
				+ "substr('0' || ("
				+ getResources().getString(R.string.tc_appointment_month)
				+ "+1), -2) ||'-'||"
				+ "substr('0' || ("
				+ getResources().getString(R.string.tc_appointment_day)
				+ "), -2), "
				+ " '-0 day' )"
				+ " BETWEEN "
				+ "strftime('%Y-%m-%d', "
				+ fromDate.get(Calendar.YEAR)
				+ "||'-'||"
				+ "substr('0' || ("
				+ fromDate.get(Calendar.MONTH)
				+ "+1), -2) ||'-'||"
				+ "substr('0' || ("
				+ fromDate.get(Calendar.DAY_OF_MONTH)
				+ "), -2), "
				+ " '-0 day' )"
				+ " AND "
				+ "strftime('%Y-%m-%d', "
				+ toDate.get(Calendar.YEAR)
				+ "||'-'||"
				+ "substr('0' || ("
				+ toDate.get(Calendar.MONTH)
				+ "+1), -2) ||'-'||"
				+ "substr('0' || ("
				+ toDate.get(Calendar.DAY_OF_MONTH)
				+ "), -2), "
				+ " '-0 day' )" + " )";
		// The single placeholder binds the in-cache state that <> excludes.
		String[] whereArgs = new String[] {
				getResources().getInteger(
						R.integer.APPOINTMENT_STATE_IN_CACHE)
						+ "" };

		// A single Calendar is reused for every row; its time fields stay as they were and are not
		// shown.
		Calendar cal = Calendar.getInstance();
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		// The ORDER BY uses literal column names, so it relies on the tc_appointment_* strings
		// resolving to these names.
		Cursor cursor = db
				.query(table,
						columns,
						whereClause,
						whereArgs,
						null,
						null,
						"appointment_year,appointment_month,appointment_day,appointment_hour,appointment_minute",
						null);

		if (cursor.moveToFirst()) {
			do {
				int year = cursor.getInt(cursor.getColumnIndex(getApplicationContext().getResources().getString(
										R.string.tc_appointment_year)));
				int month = cursor.getInt(cursor.getColumnIndex(getApplicationContext()
										.getResources()
										.getString(
												R.string.tc_appointment_month)));
				int day = cursor.getInt(cursor.getColumnIndex(getApplicationContext()
								.getResources().getString(
										R.string.tc_appointment_day)));
				int hour = cursor.getInt(cursor.getColumnIndex(getApplicationContext()
								.getResources().getString(
										R.string.tc_appointment_hour)));
				int minute = cursor.getInt(cursor.getColumnIndex(getApplicationContext()
								.getResources().getString(
										R.string.tc_appointment_minute)));
				// The customer id is used both to label the row and to check the customer's group
				// against the selection.
				long userId = cursor.getLong(cursor.getColumnIndex(getApplicationContext()
						.getResources().getString(
								R.string.tc_appointment_user_id)));
				
				cal.set(year, month, day);

				// Full month name and unpadded day, so day 5 of month 0 shows as "5-January-"
				// followed by the year.
				String dateStr = String.format(Locale.getDefault(),
						"%te-%tB-%tY", cal, cal, cal);

				String timeStr = TimeFormatter.formatTime(getApplicationContext(),
						hour, minute);

				// A customer that cannot be found gives no row for that appointment.
				ContentValues user = UserRepository.getUser(getApplicationContext(), userId);
				if(user != null) {
					String customerName = user
							.getAsString(getApplicationContext().getResources().getString(
									R.string.tc_user_surname))
							+ " "
							+ user.getAsString(getApplicationContext().getResources().getString(
									R.string.tc_user_name));
					// Only appointments of customers in the selected service group are listed
					if(((Integer)user.get(getApplicationContext().getResources().getString(
							R.string.tc_user_group_id))) != serviceId) {
						// In a do-while, continue jumps to the moveToNext() test, so the remaining
						// rows are still read.
						continue;
					}

					TextView txtAppDate = new TextView(
							getApplicationContext());
					txtAppDate.setPadding(5, 2, 5, 2);
					txtAppDate.setCompoundDrawablesWithIntrinsicBounds(null,
							null, null, null);
					txtAppDate
							.setTextAppearance(this,
									R.style.appointment_item_ok_style);
					txtAppDate.setText(dateStr + "  " + timeStr);
					txtAppDate.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);

					TextView txtCstName = new TextView(
							getApplicationContext());
					txtCstName.setPadding(15, 2, 5, 2);
					txtCstName.setCompoundDrawablesWithIntrinsicBounds(null,
							null, null, null);
					txtCstName
							.setTextAppearance(this,
									R.style.appointment_item_ok_style);
					txtCstName.setText(customerName);
	
					// Every row gets the same colour, taken from the selected servant.
					int color = ServantColors.getBackgroundResource(getApplicationContext(), servantConstId);
	
					TableRow row = new TableRow(getApplicationContext());
					row.setBackgroundResource(color);
					row.setPadding(5, 2, 15, 2);
					// The click listener gets this row's date and formatted time; the long-click
					// listener gets only the activity.
					row.setOnClickListener(new ServiceAppointmentClickListener(this, year, month,day,timeStr));
					row.setOnLongClickListener(new ServiceAppointmentLongClickListener(this));
					row.addView(txtAppDate);
					row.addView(txtCstName);
	
					tableLayout.addView(row, rowlenParams);
					tableLayout.refreshDrawableState();
				}

			} while (cursor.moveToNext());
		}
		cursor.close();
		tableLayout.refreshDrawableState();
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

		DatePickerDialog dateDialog = new DatePickerDialog(view.getContext(),
				dateSetListener, year, monthOfYear, dayOfMonth);

		dateDialog.show();

		return false;
	}

	/**
	 * Searches with the current selection, which onStart always sets to the default servant.
	 */
	public boolean onSearchClick(View view) {
		if (view.getId() == R.id.srchPerSrvc_search_btn) {
			showServiceAppointments(selectedServiceId);
		}
		return true;
	}

	/**
	 * Placed after the methods, but assigned during construction like any field initializer, so it
	 * is ready before onDateClick can run.
	 */
	private DatePickerDialog.OnDateSetListener dateSetListener = new SearchServiceDateListener(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.search_service_reservations_layout);

		dataHelper = new SettingsStore(getApplicationContext());
		settings = SettingsStore.loadSettings(getApplicationContext());
		databaseHelper = new DatabaseHelper(getApplicationContext());

		unknownServantId = getApplicationContext().getResources().getInteger(
				R.integer.UNKNOWN_ID);

		serviceButton = (Button) findViewById(R.id.srchPerSrvc_service_spinner_btn);
		serviceButton.setOnClickListener(new ServiceSpinnerClickListener(this));

		((Button) findViewById(R.id.srchPerSrvc_search_btn))
				.setOnClickListener(new ServiceSearchClickListener(this));

		((Button) findViewById(R.id.ok_btn))
				.setOnClickListener(new ServiceOkClickListener(this));

		// The default range runs from now to one month ahead and is applied only while the static
		// fields are still unset.
		if (fromDate == null) {
			fromDate = Calendar.getInstance();
		}

		if (toDate == null) {
			toDate = Calendar.getInstance();
			toDate.add(Calendar.MONTH, 1);
		}
		
		((Button) findViewById(R.id.menu_btn)).setOnClickListener(new ServiceMenuClickListener(this));

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		Button anchor = (Button) findViewById(R.id.ok_btn);
		String menuName = getBaseContext().getResources().getString(
				R.string.app_options_label_text);

		String fromDateStr = String.format(Locale.getDefault(), "%td-%tb-%tY",
				fromDate, fromDate, fromDate);
		String toDateStr = String.format(Locale.getDefault(), "%td-%tb-%tY",
				toDate, toDate, toDate);

		OptionsMenuHelper.showOptionsMenu(anchor, menuName, optionsCallback, fromDateStr,
				toDateStr);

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

		loadServants();
		
		((Button) findViewById(R.id.srchPerSrvc_service_spinner_btn))
		.setTextColor(Color.WHITE);

		// The servant's const id and name are read straight from the returned values, so a servant
		// row must exist for the default id.
		long id = DefaultServantStore.getDefaultServantId(getApplicationContext());
		ContentValues mainServant = DefaultServantStore.getServant(getApplicationContext(), id);

		selectedServiceId = id;
		servantConstId = mainServant.getAsInteger(getApplicationContext().getResources()
				.getString(R.string.tc_servant_const_id));
		String servantName = mainServant.getAsString(getApplicationContext().getResources()
				.getString(R.string.tc_servant_name));

		((Button) findViewById(R.id.srchPerSrvc_service_spinner_btn))
				.setText(servantName);

		// The colour comes from the const id, the same way setServiceButton and the result rows
		// get theirs.
		int color = ServantColors.getBackgroundResource(getApplicationContext(),
				servantConstId);
		((Button) findViewById(R.id.srchPerSrvc_service_spinner_btn))
				.setBackgroundResource(color);

		String[] suggestions = new String[servantMap.size()];
	}

}
