/*
 * Drives a form for creating or editing one appointment row, then writes it to the appointment
 * table. onCreate reads the date and time extras into static fields, resets every id to unknownId
 * and wires the buttons. onStart then rebuilds the customer list for the autocomplete field, loads
 * an existing appointment when appointment_db_id is given, fills in a customer and picks the
 * servant. handleClick sends the customer button to CreateUserActivity, writes the row on OK, and
 * returns RESULT_CANCELED on cancel. onActivityResult brings the chosen user back, and the next
 * onStart shows that user's name.
 */
package gmin.app.reservations.hr.free;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import gmin.app.reservations.hr.free.rmd.ReminderService;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

public class AddAppointmentActivity extends Activity {
	DatabaseHelper dbHelper;
	Activity activity = this;
	/**
	 * Settings snapshot, loaded in onCreate and loaded again on every onStart; the OK branch reads
	 * the time slot size from it.
	 */
	static ContentValues configValues = null;
	private static ArrayAdapter customerAdapter;
	private static String[] customerNames;
	private static IdNameMap servants = new IdNameMap();
	/**
	 * Maps each user _id to "surname given name"; loadCustomers rebuilds it, the autocomplete
	 * shows its values, and the customer and OK branches search it by exact trimmed name.
	 */
	static IdNameMap customers = new IdNameMap();
	/**
	 * These ids and the date fields are static, so every instance of this activity shares them;
	 * onCreate resets the ids to unknownId each time.
	 */
	static long defaultServantId = -1;
	static long servantId;
	static long appointmentId;
	static long servantDbId;
	static long userId;
	/**
	 * Read from the UNKNOWN_ID integer resource in onCreate and used by every id field here to
	 * mean "none".
	 */
	static long unknownId;
	static String appointmentTable;
	/**
	 * Holds the user id returned by CreateUserActivity until the next onStart puts that name in
	 * the customer field and resets it to unknownId.
	 */
	private long fromUserDialog;
	EditText titleField;
	EditText noteField;
	AutoCompleteTextView customerField;
	/**
	 * Filled from intent extras or a loaded row; year -1 means no date was given and the label
	 * shows dashes.
	 */
	static int year;
	static int month;
	static int day;
	static int hour;
	static int minute;
	static String customerSurname;
	static String customerGivenName;
	private final int slotOne = 1;
	private final int slotTwo = 2;
	private int defaultMode = 1;
	/**
	 * -2 means not chosen yet; loadAppointment only takes the stored value while the field is
	 * still -2, so a choice made through the dialogs survives the reload that every onStart
	 * performs.
	 */
	int duration = -2;
	int reminderMode = -2;
	int smsReminderMode = -2;
	private SettingsStore configHelper;
	private boolean twentyFourHour = true;
	Button durationButton = null;
	private ArrayAdapter servantAdapter = null;
	// Admob ad
	private AdView adView;

	/**
	 * Returns a map holding at most one entry, from the first user whose phone column equals
	 * number, keyed by _id with "surname name" as the value; with no match it returns an empty
	 * map, never null.
	 */
	private HashMap findUserByPhone(String number) {
		HashMap userHashMap = new HashMap();

		String tableName = this.getApplicationContext().getResources().getString(R.string.db_tbl_user);
		String[] projection = {"_id",
				this.getApplicationContext().getResources().getString(R.string.tc_user_name),
				this.getApplicationContext().getResources().getString(R.string.tc_user_surname)};
		String selection = this.getApplicationContext().getResources().getString(R.string.tc_user_tel_no) + " = ?";
		String[] selectionArgs = {number};

		DatabaseHelper localDbHelper = new DatabaseHelper(this.getApplicationContext());
		SQLiteDatabase database = localDbHelper.getReadableDatabase();
		
		Cursor cursor = database.query(tableName, projection, selection, selectionArgs, null, null, null, null);

		// Only the first matching row is read, so when several users share the number the first
		// one the query returns wins.
		if(cursor.moveToFirst()) {
			userHashMap.put(new Long(cursor.getLong(cursor.getColumnIndex("_id"))), cursor.getString(cursor.getColumnIndex(this.getApplicationContext().getResources().getString(R.string.tc_user_surname)))+
				" "+cursor.getString(cursor.getColumnIndex(this.getApplicationContext().getResources().getString(R.string.tc_user_name))));
		}

		cursor.close();
		localDbHelper.close();
		
		return userHashMap;
	}


	/**
	 * Reads one appointment by _id into the static date fields and the form views. It needs
	 * appointmentTable and the views that onCreate sets up, so it only runs from onStart.
	 */
	private void loadAppointment(long appointmentId) {
		String[] projection = {this.getResources().getString(R.string.tc_appointment_year),
			this.getResources().getString(R.string.tc_appointment_month),
			this.getResources().getString(R.string.tc_appointment_day),
			this.getResources().getString(R.string.tc_appointment_hour), 
			this.getResources().getString(R.string.tc_appointment_minute),
			this.getResources().getString(R.string.tc_appointment_duration),
			this.getResources().getString(R.string.tc_appointment_user_id),
			this.getResources().getString(R.string.tc_appointment_title),
			this.getResources().getString(R.string.tc_appointment_note),
			this.getResources().getString(R.string.tc_appointment_servant_id),
			this.getResources().getString(R.string.tc_appointment_state),
			this.getResources().getString(R.string.tc_reminder_mode),
			this.getResources().getString(R.string.tc_sms_reminder_mode),
			this.getResources().getString(R.string.tc_rsv_progress_note)};
		String[] selectionArgs = {""+appointmentId};

		DatabaseHelper databaseHelper = new DatabaseHelper(getApplicationContext()); 
		SQLiteDatabase database = databaseHelper.getReadableDatabase();
		Cursor cursor = database.query(appointmentTable, projection, "_id = ?", selectionArgs, null, null, null, null);
		String theText = "";

		if(cursor.moveToFirst()) {
			year = cursor.getInt(cursor.getColumnIndex(this.getResources().getString(R.string.tc_appointment_year)));
			month = cursor.getInt(cursor.getColumnIndex(this.getResources().getString(R.string.tc_appointment_month)));
			day = cursor.getInt(cursor.getColumnIndex(this.getResources().getString(R.string.tc_appointment_day)));
			hour = cursor.getInt(cursor.getColumnIndex(this.getResources().getString(R.string.tc_appointment_hour)));
			minute = cursor.getInt(cursor.getColumnIndex(this.getResources().getString(R.string.tc_appointment_minute)));
			// A duration or reminder mode set since the activity started (not -2) is kept instead
			// of the stored one.
			if(duration == -2) duration = cursor.getInt(cursor.getColumnIndex(this.getResources().getString(R.string.tc_appointment_duration)));
			if(reminderMode == -2) reminderMode = cursor.getInt(cursor.getColumnIndex(this.getResources().getString(R.string.tc_reminder_mode)));
			((Button) this.findViewById(R.id.rsv_rmdmins_btn)).setText(ReminderDialogs.reminderLabel(activity, reminderMode));
			if(smsReminderMode == -2) smsReminderMode = cursor.getInt(cursor.getColumnIndex(this.getResources().getString(R.string.tc_sms_reminder_mode)));
			((Button) this.findViewById(R.id.rsv_sms_rmdmins_btn)).setText(ReminderDialogs.reminderLabel(activity, smsReminderMode));
			userId = cursor.getLong(cursor.getColumnIndex(this.getResources().getString(R.string.tc_appointment_user_id)));
			theText = cursor.getString(cursor.getColumnIndex(this.getResources().getString(R.string.tc_appointment_note)));
			titleField.setText(cursor.getString(cursor.getColumnIndex(this.getResources().getString(R.string.tc_appointment_title))));
			noteField.setText(theText);

			Calendar cal = java.util.Calendar.getInstance();
			// month goes straight to Calendar.set, which counts months from 0, so a stored 2
			// prints as March through "%tB" in the default locale.
			cal.set(year, month, day);
			String monthDispl = String.format(Locale.getDefault(), "%tB", cal);
			theText = "";
					// The label reads "day month year", then three spaces and the formatted time.
					// It falls back to dashes when there is no date or when the row is in the
					// APPOINTMENT_STATE_IN_CACHE state.
					if(!(year ==-1)&&!(cursor
					.getInt(
							cursor.getColumnIndex(this
							.getApplicationContext().getResources()
							.getString(
									R.string.tc_appointment_state))) == this
									.getApplicationContext().getResources()
									.getInteger(
											R.integer.APPOINTMENT_STATE_IN_CACHE))) {
				theText = new StringBuilder(String.valueOf(theText)).append(day)
				.append(" ").toString();
				theText = new StringBuilder(String.valueOf(theText)).append(monthDispl).append(" ").toString();
				theText = new StringBuilder(String.valueOf(theText)).append(year).append("   ").toString();
				theText = new StringBuilder(String.valueOf(theText)).append(TimeFormatter.formatTime(this.getApplicationContext(), hour, minute)).toString();
			}
			else theText = "- - - - -";
			((TextView) findViewById(R.id.date_time_label)).setText(theText);

			ContentValues userRecord = UserRepository.getUser(this.getApplicationContext(), userId);
			// With no user row the method closes the cursor and helper and returns early, so the
			// customer field and progress note stay as they were.
			if(userRecord == null)
			{
				cursor.close();
				databaseHelper.close();
				return;
			}
			if(userRecord != null) {
				// The appointment's servant comes from the user's group id column, not from the
				// appointment's own servant column.
				servantId = userRecord.getAsInteger(this.getApplicationContext().getResources().getString(R.string.tc_user_group_id));
				customerField.setText((
					userRecord.getAsString(this.getApplicationContext().getResources().getString(R.string.tc_user_surname))+
					" "+
					userRecord.getAsString(this.getApplicationContext().getResources().getString(R.string.tc_user_name))
				));
				// Stops the customer of a loaded appointment from being retyped.
				customerField.setFocusable(false);
			}
			((EditText) this.findViewById(R.id.progress_edit)).setText(cursor.getString(cursor.getColumnIndex(this.getResources().getString(R.string.tc_rsv_progress_note))));
		}
		
		cursor.close();
		databaseHelper.close();
	}


	/**
	 * Rebuilds the static customers map from every row of the user table and always returns true.
	 * Clearing first drops users that no longer exist, and the unknown id is set back to unknownId
	 * because onActivityResult may have changed it.
	 */
	private boolean loadCustomers() {
		IdNameMap hashMap = new IdNameMap(); 

		String tableName = this.getApplicationContext().getResources().getString(R.string.db_tbl_user);
		String[] projection = {"_id",
				this.getApplicationContext().getResources().getString(R.string.tc_user_name),
				this.getApplicationContext().getResources().getString(R.string.tc_user_surname)};
		String selection = null;

		DatabaseHelper localDbHelper = new DatabaseHelper(this.getApplicationContext());
		SQLiteDatabase database = localDbHelper.getReadableDatabase();
		Cursor cursor = database.query(tableName, projection, selection, null, null, null, null, null);
		customers.clear();
		customers.setUnknownId(unknownId);
		if(cursor.moveToFirst()) 
		{
			Long theKey = new Long((long) 0);
			do {
				theKey = cursor.getLong(
						cursor.getColumnIndex("_id"));
				// The value is "surname given name", the same format that findUserByPhone and
				// loadAppointment build, so the three can be compared by text.
				customers.put(
						theKey, 
						new StringBuilder(String.valueOf(cursor.getString(cursor.getColumnIndex(this.getApplicationContext().getResources().getString(R.string.tc_user_surname))))).
						append(" ").
						append(cursor.getString(cursor.getColumnIndex(this.getApplicationContext().getResources().getString(R.string.tc_user_name)))).		
						toString());
			} while(cursor.moveToNext());
		}

		cursor.close();
		localDbHelper.close();

		return true;
	}


	/*
     * Handles clicks of the dialog buttons
     */
	public boolean handleClick (View v) {
		// Chooses the branch by view id; the three ids are distinct, so one click runs at most one
		// branch, and the method always returns true.
		Button theButton = (Button) v;
		Intent retIntent = new Intent();
		
		if(v.getId()==R.id.add_edit_customer_btn) {
			// This local shadows the static userId. The first customer whose trimmed name equals
			// the typed text supplies the id; with no match, CreateUserActivity gets the typed
			// text as the name and unknownId as the user id.
			long userId = unknownId;
			String nameSurname = this.customerField.getText().toString().trim();

			for(Iterator it  = this.customers.entrySet().iterator(); it.hasNext();) 
			   {
				Map.Entry entry = (Map.Entry) it.next();

				if(nameSurname.equals(((String) entry.getValue()).trim())) 
				{
					userId = (Long) entry.getKey(); 
					break;
				}
			}

			Intent theIntent = new Intent(this.getApplicationContext(), CreateUserActivity.class);	
			if(userId==unknownId)
			{
				theIntent.putExtra(this.getApplicationContext().getResources().getString(R.string.tc_user_name), this.customerField.getText().toString());
				theIntent.putExtra("user_db_id", unknownId);
			}
			else
			{
				theIntent.putExtra("user_db_id", userId);
			}
			theIntent.putExtra("servant_id", servantId);
			
			// The request code is ADD_USER_ACTIVITY_ID, the value that onActivityResult checks
			// for.
			this.startActivityForResult(theIntent, this.getApplicationContext().getResources().getInteger(R.integer.ADD_USER_ACTIVITY_ID)); 
		}

		if(v.getId()==R.id.ok_btn) {
			/* Do not accept reservation without selected user */
			if(userId!=unknownId)
			{
				// The static userId must already be known, from onActivityResult, loadAppointment
				// or the phone lookup. A duration below 5, which includes the -2 and -1 markers,
				// is replaced by the configured time slot size.
				if(duration<5)duration = this.configValues.getAsInteger(this.getApplicationContext().getResources().getString(R.string.app_cfg_param_time_slot_size));
				String nameSurname = this.customerField.getText().toString().trim();
				// The stored customer id is found again from the typed text rather than taken from
				// userId; if no name matches exactly, theKey stays unknownId.
				long theKey = unknownId;
		
				for(Iterator it  = this.customers.entrySet().iterator(); it.hasNext();) 
				   {
					Map.Entry entry = (Map.Entry) it.next();
		
					if(((String) entry.getValue()).trim().equals(nameSurname)) 
					{
						theKey = (Long) entry.getKey(); 
						break;
					}
				}
		
				ContentValues userRecord = UserRepository.getUser(this.getApplicationContext(), theKey);
				// The customer's group id becomes the servant id written both to the appointment
				// and back to that customer.
				servantId = userRecord.getAsLong(this.getApplicationContext().getResources().getString(R.string.tc_user_group_id));

				DatabaseHelper databaseHelper = new DatabaseHelper(this.getApplicationContext());
				String tableName = this.getApplicationContext().getResources().getString(R.string.db_tbl_appointment);
				ContentValues contentValues = new ContentValues();
				Calendar cal = Calendar.getInstance();
		
				databaseHelper.getWritableDatabase().setVersion(1); 
				databaseHelper.getWritableDatabase().setLocale(Locale.getDefault()); 
				databaseHelper.getWritableDatabase().setLockingEnabled(true); 
		
				contentValues.clear();
				contentValues.put(this.getResources().getString(R.string.tc_appointment_year), year);
				contentValues.put(this.getResources().getString(R.string.tc_appointment_month), month);
				contentValues.put(this.getResources().getString(R.string.tc_appointment_day), day);
				contentValues.put(this.getResources().getString(R.string.tc_appointment_hour), hour);
				contentValues.put(this.getResources().getString(R.string.tc_appointment_minute), minute);
				contentValues.put(this.getResources().getString(R.string.tc_appointment_user_id), theKey);
				contentValues.put(this.getResources().getString(R.string.tc_appointment_duration), duration);
				contentValues.put(this.getResources().getString(R.string.tc_appointment_title), this.titleField.getText().toString().trim());
				contentValues.put(this.getResources().getString(R.string.tc_appointment_note), this.noteField.getText().toString().trim());
				contentValues.put(this.getResources().getString(R.string.tc_appointment_servant_id), this.servantId);
				contentValues.put(this.getResources().getString(R.string.tc_reminder_mode), reminderMode);
				contentValues.put(this.getResources().getString(R.string.tc_sms_reminder_mode), smsReminderMode);
				contentValues.put(this.getResources().getString(R.string.tc_rsv_progress_note), ((EditText) this.findViewById(R.id.progress_edit)).getText().toString().trim());
				// Title, note and progress note each replace the values put above. Each is cut to
				// its first 44 characters, and " ... " plus the text_LimitedVersion string is
				// always appended. A 50-character title keeps 44 characters, a 10-character one
				// keeps all 10.
				String temp = this.titleField.getText().toString().trim();
					if(temp.length() > 44) temp = temp.substring(0, 44);
					temp = new StringBuilder(temp).append(" ... ").toString();
					temp = new StringBuilder(temp).append(this.getResources().getString(R.string.text_LimitedVersion)).toString();
				contentValues.put(this.getResources().getString(R.string.tc_appointment_title), temp);
				temp = this.noteField.getText().toString().trim();
					if(temp.length() > 44) temp = temp.substring(0, 44);
					temp = new StringBuilder(temp).append(" ... ").toString();
					temp = new StringBuilder(temp).append(this.getResources().getString(R.string.text_LimitedVersion)).toString();
				contentValues.put(this.getResources().getString(R.string.tc_appointment_note), temp);
				temp = ((EditText) this.findViewById(R.id.progress_edit)).getText().toString().trim();
					if(temp.length() > 44) temp = temp.substring(0, 44);
					temp = new StringBuilder(temp).append(" ... ").toString();
					temp = new StringBuilder(temp).append(this.getResources().getString(R.string.text_LimitedVersion)).toString();
				contentValues.put(this.getResources().getString(R.string.tc_rsv_progress_note), temp);
			
				// The database writes sit between the dispatchAction call with "RM" and the one
				// with "ST".
				ReminderService.dispatchAction(this.activity, "RM", "");
				// An existing row is updated in place and keeps its state. A new row is inserted
				// with APPOINTMENT_STATE_OK, and insertOrThrow throws SQLException if the insert
				// fails.
				if(appointmentId != unknownId) {
					String where = "_id = ?";
					String[] whereArgs = {""+appointmentId};
					databaseHelper.getWritableDatabase().update(tableName, contentValues, where, whereArgs);
				}
				else {
					int stateCode = this.getApplicationContext().getResources().getInteger(R.integer.APPOINTMENT_STATE_OK); 
					contentValues.put(this.getApplicationContext().getResources().getString(R.string.tc_appointment_state), stateCode);
					databaseHelper.getWritableDatabase().insertOrThrow(tableName, null, contentValues);
				}

				// The same ContentValues, once cleared, carries only the group id for the user
				// table, and it is written only when a customer id was found.
				tableName = this.getApplicationContext().getResources().getString(R.string.db_tbl_user);
				contentValues.clear();
				contentValues.put(this.getApplicationContext().getResources().getString(R.string.tc_user_group_id), this.servantId);
				if(theKey != unknownId) 
				{
					String where = "_id = ?";
					String[] whereArgs = {""+theKey};
					databaseHelper.getWritableDatabase().update(tableName, contentValues, where, whereArgs);
				}

				((Button) this.findViewById(R.id.ok_btn)).setEnabled(false);
				((Button) this.findViewById(R.id.ok_btn)).setTextColor(Color.LTGRAY);
				((Button) this.findViewById(R.id.ok_btn)).setText(this.getApplicationContext().getString(R.string.text_Wait));
				((Button) this.findViewById(R.id.cancel_btn)).setEnabled(false);
				((Button) this.findViewById(R.id.cancel_btn)).setTextColor(Color.LTGRAY);

				ReminderService.dispatchAction(this.activity, "ST", "");
		
				databaseHelper.close();
		
				// The OK result carries an empty intent, unlike cancel, which puts unknownId
				// extras in it.
				this.setResult(RESULT_OK, retIntent);
			
				this.finish();
			}
			else
			{
				// Nothing is written when no user is known; the form stays open.
				Toast theToast = Toast.makeText(this.getApplicationContext(), this.getResources().getString(R.string.alert_none_user_selected), Toast.LENGTH_SHORT);
					theToast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
				theToast.show();
			}
		}

		if(v.getId()==R.id.cancel_btn) {
			// Cancel reports unknownId for both the appointment and the user.
			retIntent.putExtra("appointment_db_id", unknownId);
				retIntent.putExtra("user_id", unknownId);
			this.setResult(RESULT_CANCELED, retIntent);

			this.finish();
		}

		return true;
	}

	/*
	 * Custom Result Handler
	 */
	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// onStart runs after this method when the user dialog closes, so fields set here are read
		// there.
		int addUserId = this.getApplicationContext().getResources().getInteger(R.integer.ADD_USER_ACTIVITY_ID); 

		if (requestCode == addUserId) {
			if (resultCode == RESULT_OK) {
				userId = data.getLongExtra("user_db_id", unknownId);
				// If the user dialog returns no user, the customer field is cleared and this form
				// closes as well.
				if(userId==unknownId)
				{
					this.customerField.setText("");
					this.finish();
				}
				else{
					// The id is kept for onStart, which shows the name from the rebuilt customers
					// map; the surname and given name are kept as empty strings rather than null.
					fromUserDialog = userId;
					this.customers.setUnknownId(userId);
					customerSurname = data.getStringExtra(this.getApplicationContext().getResources().getString(R.string.tc_user_surname));
					customerGivenName = data.getStringExtra(this.getApplicationContext().getResources().getString(R.string.tc_user_name));
					if(customerSurname == null) customerSurname = "";
					if(customerGivenName == null) customerGivenName = "";
				}
			} 
		}
		// Runs for every request and result code. A missing extra gives 1, and a null data intent
		// makes getLongExtra throw NullPointerException, which the catch turns into unknownId.
		try {
			servantDbId = data.getLongExtra("servant_db_id", 1);
		} catch (Exception e) {
			servantDbId = unknownId;
		}
	}

	/**
	 * Each callback gets this activity so that it can update the fields above.
	 */
	Handler.Callback durationCallback = new DurationCallback(this);

	Handler.Callback reminderCallback = new ReminderTextHandler(this);

	Handler.Callback smsReminderCallback = new SmsReminderCallback(this);

	// The customer field's one watcher, taken off before each onStart adds it again.
	private final SearchTextWatcher searchTextWatcher = new SearchTextWatcher(this);


	/*
	 * Activity init
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature has to come before setContentView, because Android rejects it once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		this.setContentView (R.layout.create_appointment_layout);
		
		// Admob ad view/request
		adView = (AdView) this.findViewById(R.id.adView);
		// The ad request is started as soon as the layout is set; onPause, onResume and onDestroy
		// then manage the same adView.
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		/* End Admob part */
		
		dbHelper = new DatabaseHelper (this.getApplicationContext());

		// loadAppointment reads this table name, which is set here before onStart can call it.
		appointmentTable = this.getApplicationContext().getResources().getString(R.string.db_tbl_appointment);
		
		// All four ids start as unknownId; appointmentId is set later, in onStart.
		unknownId = this.getApplicationContext().getResources().getInteger(R.integer.UNKNOWN_ID);
		servantId = unknownId;
		userId = unknownId;
		fromUserDialog = unknownId;
		servantDbId = unknownId;

		Intent theIntent = this.getIntent();
		// Each missing extra becomes -1, and year -1 makes the label show dashes.
		year = theIntent.getIntExtra("year", -1);
		month = theIntent.getIntExtra("month", -1);
		day = theIntent.getIntExtra("day", -1);
		hour = theIntent.getIntExtra("hour", -1);
		minute = theIntent.getIntExtra("minute", -1);
		
		twentyFourHour = TimeFormatter.isTwentyFourHour(this.getApplicationContext());
		configHelper = new SettingsStore(this.getApplicationContext());
		configValues = SettingsStore.loadSettings(this.getApplicationContext());

		String theText = "";
		if(year==-1) theText = "- - - - -";
		else {
			java.util.Calendar dc = java.util.Calendar.getInstance();
			dc.set(year, month, day, hour, minute);
			// With a date, the label here comes from TimeFormatter.formatDateTime; loadAppointment
			// overwrites it with its own "day month year time" text.
			theText = "" + TimeFormatter.formatDateTime(this.getApplicationContext(), dc);
		}

		((TextView) findViewById(R.id.date_time_label)).setText(theText);
		this.titleField = (EditText) findViewById (R.id.title_edit);
		this.noteField = (EditText) findViewById (R.id.appt_note);
			this.customerField = (AutoCompleteTextView) findViewById (R.id.customer_edit);
				this.customerField.setHint(this.getApplicationContext().getResources().getString(R.string.text_enter_name_prompt));
		durationButton = (Button) this.findViewById(R.id.rsv_duration_btn);

		((Button) this.findViewById(R.id.add_edit_customer_btn)).setOnClickListener(new FormButtonClickListener(this));
		// Each of the form buttons gets its own FormButtonClickListener, made with this activity.
		durationButton.setOnClickListener(new DurationClickListener(this));
		
		((Button) this.findViewById(R.id.rsv_rmdmins_btn)).setOnClickListener(new ReminderClickListener(this));
		((Button) this.findViewById(R.id.rsv_sms_rmdmins_btn)).setOnClickListener(new SmsReminderClickListener(this));
	
	// Hide SMS reminder if there is no telephony
		if(!CallReceiver.hasTelephony(activity) || configValues.getAsString(activity.getString(R.string.app_cfg_param_useGsm)).trim().equals("N")) {
			((TextView) this.findViewById(R.id.rsv_sms_rmd_lbl)).setVisibility(View.GONE);
			((Button) this.findViewById(R.id.rsv_sms_rmdmins_btn)).setVisibility(View.GONE);
		}

		((Button) this.findViewById(R.id.ok_btn)).setOnClickListener(new FormButtonClickListener(this));
		((Button) this.findViewById(R.id.cancel_btn)).setOnClickListener(new FormButtonClickListener(this));
	}
	

	@Override
	protected void onDestroy() {
		// Destroy Adverts
		if (adView != null) {
			// Frees the ad view and closes the helper that onCreate opened; each check skips a
			// null field.
			adView.destroy();
		}
		// Database helper
		if (dbHelper != null) {
			dbHelper.close();
		}
		
		super.onDestroy();
	}
	

	@Override
	protected void onPause() {
		// The ad is paused before the activity pauses and resumed after it resumes.
		adView.pause();
		super.onPause();
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		adView.resume();
	}
	
	
	@Override
	protected void onStart() {
		// Runs on first display and again after every return from a child activity, so new users
		// from CreateUserActivity appear in the rebuilt customer list.
		super.onStart();

		this.configValues = SettingsStore.loadSettings(this.getApplicationContext());
		
		this.setTitle(this.getApplicationContext().getResources().getString(R.string.text_act_title_new_appointment));

		if (loadCustomers()) {

			if(!customers.isEmpty()) {
				// The names are trimmed and kept in the map's iteration order; the adapter also
				// gets the map itself.
				customerNames = new String[customers.size()];
				int c = 0;
				for(String s : customers.values()) {
					customerNames[c] = s.trim();
					c++;
				}

				this.customerField = (AutoCompleteTextView) findViewById (R.id.customer_edit);
				customerAdapter =  new CustomerSuggestionAdapter(this, android.R.layout.simple_dropdown_item_1line, customerNames, customers);
				this.customerField.setAdapter(this.customerAdapter);
				this.customerField.removeTextChangedListener(searchTextWatcher);
				this.customerField.addTextChangedListener(searchTextWatcher);
			}
		}

		// An absent extra gives unknownId, which means a new appointment.
		this.appointmentId = this.getIntent().getLongExtra("appointment_db_id", unknownId);

		if(appointmentId != unknownId ) {
			loadAppointment(appointmentId);
			// The duration's label is the entry at the same index in res_duration_array as the
			// matching value in RESERV_DURATIONS. If the durations were 15, 30 and 60 and duration
			// were 30, index 1 would be used; with no match the button text becomes empty.
			int[] durations = getApplicationContext().getResources().getIntArray(R.array.RESERV_DURATIONS);
			String[] durationLabels = getApplicationContext().getResources().getStringArray(R.array.res_duration_array);
			String durationLabel = "";
			for (int durCtr=0; durCtr<durations.length; durCtr++) {
				if(duration == durations[durCtr]) {
					durationLabel = durationLabels[durCtr];
				}
			}
			durationButton.setText(durationLabel);

		}
		// After any load, a reminder mode that is still -2 becomes -1, and the button shows that
		// label.
		if(reminderMode == -2) {
			reminderMode = -1;
			((Button) this.findViewById(R.id.rsv_rmdmins_btn)).setText(ReminderDialogs.reminderLabel(activity, reminderMode));
		}
		if(smsReminderMode == -2) {
			smsReminderMode = -1;
			((Button) this.findViewById(R.id.rsv_sms_rmdmins_btn)).setText(ReminderDialogs.reminderLabel(activity, smsReminderMode));
		}
		// A user returned by CreateUserActivity takes priority over the caller-number lookup; any
		// exception while setting the name is ignored, and the id is consumed either way.
		if(fromUserDialog != unknownId ) {
			try {
				this.customerField.setText(this.customers.get(new Long(fromUserDialog)));
			} catch (Exception e) {
			}
			fromUserDialog = unknownId;
		}
		else {
			// Only for a new appointment (a loaded one keeps its customer), only a last caller
			// number longer than 3 characters is looked up. The first match fills both the
			// customer field and userId.
			if(appointmentId == unknownId && CallReceiver.getLastNumber().length() > 3) {
				HashMap userHashMap = this.findUserByPhone(CallReceiver.getLastNumber().trim());
				if(userHashMap != null) {
					for (Iterator iterator = userHashMap.entrySet().iterator(); iterator.hasNext();) {
						Map.Entry thisEntry = (Map.Entry) iterator.next();
						this.customerField.setText((CharSequence) thisEntry.getValue());
						this.userId = (Long) thisEntry.getKey();	
						break;
					}
				}
			}
		}

		// The servant list and the default servant id are read again on every onStart.
		servants = DefaultServantStore.loadServants(this.getApplicationContext());
		defaultServantId = DefaultServantStore.getDefaultServantId(this.getApplicationContext());
		String[] servantArray = new String[servants.size()];
		servants.values().toArray(servantArray);
		servantAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, servantArray);

		// && binds tighter than ||, so the test is (loaded appointment with a known servant) or (a
		// servant came back from a child activity). A returned servantDbId always replaces
		// servantId. A new appointment with no returned servant gets defaultServantId, while a
		// loaded appointment keeps its customer's group id.
		if(appointmentId != unknownId && servantId != unknownId || servantDbId!=unknownId) {
			if(servantDbId != unknownId ) {
				servantId = servantDbId;
			}
		}
		else
		{
			if(servantDbId==unknownId)servantId = defaultServantId; 
		}
	}
		
}
