/*
 * Builds and updates the day-column appointment view. buildDays clears the date header and the day
 * container, then adds one header button and one day column for each visible day, calling fillDay
 * to query that day's appointments and place them as buttons. fillDay packs overlapping
 * appointments into side-by-side sub-columns using the per-row ColumnSlot array in the slots
 * field, and returns the sub-column count that buildDays uses to size the header button.
 * buildSlots runs a similar query and packing walk but returns AppointmentSlot records instead of
 * views. selectHour and getSelectedDate read the views that buildDays left in the activity, and
 * setVisibleDays sets how many days the next buildDays call shows.
 */
package gmin.app.reservations.hr.free;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import gmin.app.reservations.hr.free.shape.AppointmentSlot;
import gmin.app.reservations.hr.free.shape.DayButton;
import gmin.app.reservations.hr.free.shape.DayLinearLayout;
import gmin.app.reservations.hr.free.shape.HourButton;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

/**
 * Holds the layouts and settings that the owning activity hands in; the listener objects created
 * here receive this builder and call back into it.
 */
public class CalendarLayoutBuilder {

	/**
	 * Multiplies the appointment width and the top spacer height; the constructor overwrites the
	 * default of 1.0 with the given coefficient.
	 */
	float scale = 1.0f;
	private SettingsStore settings;
	private DatabaseHelper dbHelper;
	private LinearLayout hoursLayout, headerLayout;
	/**
	 * Pixel height of one time-slot row, already scaled; every appointment's top margin and height
	 * is a multiple of it.
	 */
	private Integer slotHeight;
	/**
	 * Left margin of each appointment button in pixels, also counted once per sub-column when
	 * buildDays sizes a header button.
	 */
	private int leftMargin;

	Context context;
	Activity activity;

	/**
	 * Number of day columns that buildDays creates; the constructor starts it at 1.
	 */
	private int visibleDays;

	/**
	 * Settings loaded once in the constructor; slot size, start hour, label mode and shown
	 * weekdays are all read from here.
	 */
	private ContentValues appConfig;

	/**
	 * One ColumnSlot per time-slot row, recreated at the start of every fillDay and buildSlots
	 * call, so it only ever holds the packing of the last day processed.
	 */
	private ColumnSlot[] slots;

	/**
	 * Stores the views and helpers, scales the slot height and loads the settings; all three build
	 * methods need appConfig, which is set here.
	 */
	public CalendarLayoutBuilder(Activity act, Context _context,
			SettingsStore _settings, DatabaseHelper _dbHelper,
			LinearLayout _hoursLayout, LinearLayout _headerLayout,
			int slotHeight, float scaleCoef) {
		super();
		activity = act;
		this.context = _context;
		settings = _settings;
		dbHelper = _dbHelper;
		hoursLayout = _hoursLayout;
		headerLayout = _headerLayout;

		// Scaling happens before boxing, and the fraction is dropped: a slot height of 40 with
		// scale 1.5 gives 60 pixels.
		this.slotHeight = (int) (slotHeight * scaleCoef);
		leftMargin = _context.getResources().getDimensionPixelSize(
				R.dimen.calView_reserv_btn_marginLeft);
		scale = scaleCoef;

		// slotHeight was just assigned from an int, so it is never null here; this branch runs on
		// every construction.
		if (this.slotHeight != null) {
			appConfig = SettingsStore.loadSettings(this.context);
			visibleDays = 1;
		}
	}

	/**
	 * Highlights the hour row under a touch and marks the touched day column, then restyles the
	 * working-day header buttons so only the one with the same date looks selected.
	 */
	final void selectHour(DayLinearLayout day, float coordinateY) {
		LinearLayout hourContainer = (LinearLayout) activity
				.findViewById(R.id.hours);
		int hourButtonHeight = context.getResources().getDimensionPixelSize(
				R.dimen.appointment_item_btn_minHeight);
		int hourButtonPaddingBottom = context.getResources()
				.getDimensionPixelSize(R.dimen.calView_hour_btn_paddingBottom);
		// Integer division by the row height gives the row index: with 40-pixel rows a touch at y
		// 95 picks row 2. The index is compared with the child position in the hours container,
		// counting every child, not just buttons.
		int row = (int) (coordinateY / hourButtonHeight);

		for (int i = 0; i < hourContainer.getChildCount(); i++) {
			// Every Button child is then cast to HourButton, so the hours container must hold no
			// other kind of Button.
			if (hourContainer.getChildAt(i) instanceof Button) {

				if (i != row) {
					((Button) hourContainer.getChildAt(i))
							.setBackgroundResource(R.drawable.day_hour_selector);
					((Button) hourContainer.getChildAt(i))
							.setTextAppearance(context, R.style.day_list_hour);

					((HourButton) hourContainer.getChildAt(i)).selected = false;

				} else {
					((Button) hourContainer.getChildAt(i))
							.setBackgroundResource(R.drawable.day_selected_hour_selector);
					((Button) hourContainer.getChildAt(i)).setTextAppearance(
							context, R.style.day_list_selected_hour);

					((HourButton) hourContainer.getChildAt(i)).selected = true;
				}

			}
		}

		// oznac i dan gdje si kliknuo
		LinearLayout headerContainer = (LinearLayout) activity
				.findViewById(R.id.days_header);

		LinearLayout listContainer = (LinearLayout) activity
				.findViewById(R.id.days_container);

		// Clears the mark on every day column first, so after day.mark() exactly one column
		// carries it.
		for (int i = 0; i < listContainer.getChildCount(); i++) {
			if (listContainer.getChildAt(i) instanceof DayLinearLayout) {
				if (((DayLinearLayout) listContainer.getChildAt(i)).isMarked()) {
					((DayLinearLayout) listContainer.getChildAt(i)).unmark();
				}
			}
		}

		day.mark();

		// find date matching my visible day
		for (int i = 0; i < headerContainer.getChildCount(); i++) {
			// Only working-day header buttons are restyled; non-working ones keep the gray text
			// that buildDays gave them.
			if (headerContainer.getChildAt(i) instanceof DayButton) {
				if (((DayButton) headerContainer.getChildAt(i)).workingDay) {
					// A header button matches the touched column when year, month and day are all
					// equal; the selected style has a separate Sunday drawable.
					if (day.year == ((DayButton) headerContainer.getChildAt(i)).year
							&& day.month == ((DayButton) headerContainer
									.getChildAt(i)).month
							&& day.day == ((DayButton) headerContainer
									.getChildAt(i)).day) {
						// bro je tekuci
						if (((DayButton) headerContainer.getChildAt(i)).dayOfWeek == Calendar.SUNDAY) {
							((Button) headerContainer.getChildAt(i))
									.setTextColor(context.getResources()
											.getColor(
													R.color.date_btn_selected_textColor));

							((Button) headerContainer.getChildAt(i))
									.setBackgroundResource(R.drawable.day7_btn_selected_selector);
						} else {
							((DayButton) headerContainer.getChildAt(i))
									.setTextColor(context.getResources()
											.getColor(
													R.color.date_btn_selected_textColor));

							((Button) headerContainer.getChildAt(i))
									.setBackgroundResource(R.drawable.day_btn_selected_selector);
						}

					} else {
						// Non-matching working days are reset to the normal style, with the Sunday
						// colour and drawable kept for Sundays.
						if (((DayButton) headerContainer.getChildAt(i)).dayOfWeek == Calendar.SUNDAY) {
							((Button) headerContainer.getChildAt(i))
									.setTextColor(context.getResources()
											.getColor(
													R.color.date_btn_sunday_textColor));

							((Button) headerContainer.getChildAt(i))
									.setBackgroundResource(R.drawable.day7_btn_selector);

						} else {
							((Button) headerContainer.getChildAt(i))
									.setTextColor(context.getResources()
											.getColor(
													R.color.date_btn_textColor));

							((Button) headerContainer.getChildAt(i))
									.setBackgroundResource(R.drawable.day_btn_selector);
						}

					}
				}
			}
		}
	}

	public int getVisibleDays() {
		return visibleDays;
	}

	// insert all visible appointments
	int buttonCounter;

	/**
	 * Empties dayLayout, queries the day's appointments in the OK state and adds each one as a
	 * button into its sub-column layout. It returns the number of sub-columns, or 0 when there are
	 * no appointments or anything throws. buttonCounter is not reset here, so button descriptions
	 * keep counting across the days of one buildDays call.
	 */
	public int fillDay(DayLinearLayout dayLayout, int year, int month, int day,
			int layoutType) {
		int appCounter = 0, subColumnCount = 0;
		try {
			HashMap<Integer, RelativeLayout> columnContainer = new HashMap();
			// The array has one entry per child of the hours layout, so the packing below can mark
			// at most that many rows.
			slots = new ColumnSlot[hoursLayout.getChildCount()];
			for (int i = 0; i < slots.length; i++) {
				slots[i] = new ColumnSlot();
				slots[i].appointmentCount = 0;
				slots[i].subcolumnCount = 0;
				slots[i].spare = 0;
				slots[i].usedSubcolumns = new ArrayList();
			}

			dayLayout.removeAllViews();
			int appointmentWidth = (int) (context.getResources()
					.getDimensionPixelSize(
							R.dimen.appointment_item_btn_minWidth) * scale);

			// The slot interval defaults to 30 minutes and stays at 30 when the setting is missing
			// or not a number.
			int appointmentTimeSlotInterval = 30;
			try {
				appointmentTimeSlotInterval = Integer
						.parseInt(appConfig.getAsString(context.getResources()
								.getString(
										R.string.app_cfg_param_time_slot_size)));
			} catch (Exception e) {
				appointmentTimeSlotInterval = 30;
			}
			// The rows start at the first hour row, which buildHours may have moved before the
			// configured start hour to fit an earlier appointment. Without hour rows it falls back
			// to 8.
			int startOffsetHour = 8;
			try {
				startOffsetHour = ((HourButton) hoursLayout.getChildAt(0)).hour;
			} catch (Exception e) {
				startOffsetHour = 8;
			}

			Cursor c;
			try {
				String table = context.getResources().getString(
						R.string.db_tbl_appointment);

				String[] columns = new String[] {
						"_id",
						context.getResources().getString(
								R.string.tc_appointment_year),
						context.getResources().getString(
								R.string.tc_appointment_month),
						context.getResources().getString(
								R.string.tc_appointment_day),
						context.getResources().getString(
								R.string.tc_appointment_hour),
						context.getResources().getString(
								R.string.tc_appointment_minute),
						context.getResources().getString(
								R.string.tc_appointment_servant_id),
						context.getResources().getString(
								R.string.tc_appointment_duration),
						context.getResources().getString(
								R.string.tc_appointment_user_id),
						context.getResources().getString(
								R.string.tc_appointment_state),
						context.getResources().getString(
								R.string.tc_appointment_title),
						context.getResources().getString(
								R.string.tc_appointment_note),
						context.getResources().getString(
								R.string.tc_reminder_mode),
						context.getResources().getString(
								R.string.tc_sms_reminder_mode) };

				// Only appointments in the OK state count here, unlike buildSlots, which takes
				// every state except the cached one.
				String selection = "appointment_state = ? AND appointment_year = ? AND appointment_month = ? AND appointment_day = ?";
				String selectionArgs[] = new String[4];
				selectionArgs[0] = "" + context.getResources().getInteger(R.integer.APPOINTMENT_STATE_OK);
				selectionArgs[1] = year + "";
				selectionArgs[2] = month + "";
				selectionArgs[3] = day + "";

				// Earlier starts come first, and among equal starts the longer one comes first, so
				// it is placed before the shorter ones and claims the lower sub-column.
				String sortOrder = "appointment_hour ASC, appointment_minute ASC, appointment_duration DESC";

				c = dbHelper.getReadableDatabase().query(table, // table
						columns, // columns
						selection, // selection
						selectionArgs, // selection args
						null, // groupby
						null, // having
						sortOrder, // order by
						null);

			} catch (Exception e) {
				// A failed query returns 0 with dayLayout already emptied, so the column stays
				// blank.
				return appCounter;
			}

			if (c.moveToFirst()) {
				do {
					// add appointment
					appCounter++;
					long appointmentId = c.getInt(c.getColumnIndex("_id"));

					int appointmentHour = c
							.getInt(c
									.getColumnIndex(context
											.getResources()
											.getString(
													R.string.tc_appointment_hour)));

					int appointmentMinute = c
							.getInt(c
									.getColumnIndex(context
											.getResources()
											.getString(
													R.string.tc_appointment_minute)));
					int appointmentDuration = c
							.getInt(c
									.getColumnIndex(context
											.getResources()
											.getString(
													R.string.tc_appointment_duration)));

					long appointmentUserId = c
							.getLong(c
									.getColumnIndex(context
											.getResources()
											.getString(
													R.string.tc_appointment_user_id)));

					int reminderMode = c
							.getInt(c
									.getColumnIndex(context
											.getResources()
											.getString(
													R.string.tc_reminder_mode)));

					int smsReminderMode = c
							.getInt(c
									.getColumnIndex(context
											.getResources()
											.getString(
													R.string.tc_sms_reminder_mode)));

					// The servant is taken from the user's group id, not from the appointment's
					// own servant column, and it decides the button colour and the fallback label.
					ContentValues servantUser = UserRepository.getUser(context,
							appointmentUserId);

					// default servant = group id
					long appointmentServantId = servantUser
							.getAsInteger(
									context.getResources().getString(
											R.string.tc_user_group_id))
							.intValue();

					AppointmentButton b = new AppointmentButton(context,
							appointmentId, appointmentHour, appointmentMinute,
							appointmentDuration, appointmentServantId, scale);

					b.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
							null);

					b.setTextAppearance(context,
							R.style.appointment_item_ok_style);

					b.setContentDescription(context.getResources().getString(
							R.string.appointment_ok));

					b.setPadding(
							context.getResources()
									.getDimensionPixelSize(
											R.dimen.calView_hour_btn_paddingRight),
							0,
							context.getResources()
									.getDimensionPixelSize(
											R.dimen.calView_hour_btn_paddingRight),
							0);

					// A reminder mode above -1 counts as set; either one triples the left padding,
					// so the text starts to the right of the bell and SMS icons added at the same
					// left offset further down.
					if (reminderMode > -1 || smsReminderMode > -1) {
						b.setPadding(
								context.getResources()
										.getDimensionPixelSize(
												R.dimen.calView_hour_btn_paddingRight) * 3,
								0,
								context.getResources()
										.getDimensionPixelSize(
												R.dimen.calView_hour_btn_paddingRight),
								0);
					}

					// Both listeners get this builder, so they can call back into it.
					b.setOnClickListener(new AppointmentClickListener(this));

					b.setOnLongClickListener(new AppointmentLongClickListener(
							this));

					ContentValues appointmentServant = DefaultServantStore.getServant(
							context, appointmentServantId);

					// servant's color
					b.setBackgroundResource(ServantColors
							.getBackgroundResource(context,
									appointmentServant
											.getAsInteger(
													context.getResources()
															.getString(
																	R.string.tc_servant_const_id))
											.intValue()));

					// check label
					String appointmentLabel = null;

					// The label mode comes from settings: the title, which falls back to user
					// surname and name when blank; the user's surname and name; or otherwise the
					// servant's surname and name joined with no space.
					int useAsLabel = appConfig.getAsInteger(context
							.getResources().getString(
									R.string.app_cfg_param_use_as_label));

					if (useAsLabel == context.getResources().getInteger(
							R.integer.OPT_LABEL_USE_TITLE)) {
						appointmentLabel = c
								.getString(c
										.getColumnIndex(context
												.getResources()
												.getString(
														R.string.tc_appointment_title)));

						// A title made only of spaces also counts as blank and falls back to the
						// user's name.
						if (appointmentLabel.trim().length() == 0) {
							String userSurname = servantUser.getAsString(context
									.getResources().getString(
											R.string.tc_user_surname));

							appointmentLabel = userSurname
									+ " "
									+ servantUser
											.getAsString(context
													.getResources()
													.getString(
															R.string.tc_user_name));
						}

					} else if (useAsLabel == context.getResources().getInteger(
							R.integer.OPT_LABEL_USE_NAME)) {
						String userSurname = servantUser.getAsString(context
								.getResources().getString(
										R.string.tc_user_surname));
						String userName = servantUser.getAsString(context
								.getResources().getString(
										R.string.tc_user_name));
						appointmentLabel = userSurname + " " + userName;

					} else {
						String servantSurname = appointmentServant
								.getAsString(context.getResources().getString(
										R.string.tc_servant_surname));

						String servantName = appointmentServant.getAsString(context
								.getResources().getString(
										R.string.tc_servant_name));

						appointmentLabel = servantSurname + servantName;
					}

					if (appointmentLabel == null)
						appointmentLabel = "";

					b.setText(appointmentLabel);

					// Replaces the description set earlier with a running number; buildDays resets
					// the counter before its first day.
					b.setContentDescription("dayApptBtn"+buttonCounter++);
					
					// Rounds the duration up to whole rows: 75 minutes with 30-minute rows gives
					// (75 + 29) / 30 = 3; any duration up to one interval gives 1.
					int visibleHours = 1;
					if (appointmentDuration > appointmentTimeSlotInterval)
						visibleHours = (appointmentDuration + appointmentTimeSlotInterval - 1)
								/ appointmentTimeSlotInterval;

					// The height is rows times slotHeight minus the bottom margin, and the top
					// margin below adds that same margin, leaving a gap between stacked buttons.
					RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.MATCH_PARENT,
							slotHeight.intValue()
									* visibleHours
									- context.getResources()
											.getDimensionPixelSize(
													R.dimen.appBtn_marginBottom));
					llp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

					// postavi visinu + poziciju buttona
					int appointmentMinutes = appointmentHour * 60
							+ appointmentMinute;
					// Allows as many text lines as rows covered; a one-row button is forced to a
					// single ellipsized line.
					b.setMaxLines(visibleHours);


					b.setEllipsize(TextUtils.TruncateAt.END);
					if (visibleHours==1)
					b.setSingleLine();
					
					// the slot walk continues from the first slot at or after the appointment start
					int startOffsetMinutes = startOffsetHour * 60;
					// Counts rows from the first hour row up to the first boundary at or
					// after the start time. Example: start hour 8, interval 30, appointment at
					// 9:10. rowStartMinutes goes 480, 510, 540, 570, so childIndex is 3 and
					// rowStartMinutes stays at 570 for the loop below. Appointments starting before the
					// first row get row 0.
					int childIndex = 0;
					int rowStartMinutes = startOffsetMinutes;
					for (; rowStartMinutes < appointmentMinutes;) {
						rowStartMinutes += appointmentTimeSlotInterval;
						childIndex++;
					}

					// insert appt to slots
					int endMinutes = appointmentMinutes + appointmentDuration;
					int vh = 0;
					boolean createNewSubcolumn = false;
					int selectedSubcolumn = 0;

					// Marks every row the appointment covers, from the row found above until a row
					// boundary reaches the end time or the rows end. An appointment that ends before
					// the next boundary (9:10 for 15 min with 30-min rows: the walk stops at 9:30, the
					// end is 9:25) covers no row, so it keeps sub-column 0 and leaves all slot
					// counters untouched.
					for (; rowStartMinutes < endMinutes && childIndex + vh < slots.length; vh++) {
						// currentHourAddr stays below slots.length, the number of hour rows, so an
						// appointment reaching past the last row is marked up to that row.
						int currentHourAddr = childIndex + vh;

						// if first slot or new slot in others - check if I can
						// return to the last guy
						if (vh == 0) {
							// is my position somewhere in the middle?
							for (int r = 0; r < slots[currentHourAddr].subcolumnCount; r++) {
								// Looks for the lowest sub-column index below this row's count
								// that no appointment has claimed in this row, so a freed column
								// can be reused.
								if (!slots[currentHourAddr].usedSubcolumns.contains(r)) {
									createNewSubcolumn = true;
									selectedSubcolumn = r;
									break;
								}
							}

							// With no gap found the appointment opens a column to the right.
							// Example: 9:00 for 60 minutes and then 9:00 for 30, both with
							// 30-minute rows starting at 8: the first takes sub-column 0 in rows 2
							// and 3; in row 2 the second finds 0 used and takes sub-column 1.
							if (!createNewSubcolumn)
								selectedSubcolumn = slots[currentHourAddr].subcolumnCount;
						}

						// is this new slot or just an extension?
						if (!createNewSubcolumn)
							slots[currentHourAddr].subcolumnCount = selectedSubcolumn + 1;
						else
							slots[currentHourAddr].subcolumnCount++;

						// Before this line, a new column sets the row's count to the selected
						// index plus one, and a reused gap adds one to it. Either way the index is
						// recorded as taken in every row the appointment covers.
						slots[currentHourAddr].usedSubcolumns.add(selectedSubcolumn);
						slots[currentHourAddr].appointmentCount++;

						// next slot
						rowStartMinutes += appointmentTimeSlotInterval;
					}

					RelativeLayout appLayout = null;
					// All appointments in the same sub-column share one RelativeLayout, created
					// the first time that index is used and kept in the map by index.
					if (columnContainer.containsKey(selectedSubcolumn)) {
						appLayout = columnContainer.get(selectedSubcolumn);
					} else {
						appLayout = new RelativeLayout(context);
						appLayout.setContentDescription("daySubCol"+selectedSubcolumn);
						columnContainer.put(new Integer(selectedSubcolumn),
								appLayout);
					}

					// add child
					appLayout = columnContainer.get(selectedSubcolumn);

					// The top offset is the row index times the slot height plus the bottom
					// margin: with 60-pixel rows, row 3 and a 2-pixel margin, the button starts at
					// 182.
					llp.topMargin = slotHeight.intValue()
							* childIndex
							+ context.getResources().getDimensionPixelSize(
									R.dimen.appBtn_marginBottom);

					llp.leftMargin = leftMargin;

					// The fixed width replaces the MATCH_PARENT width given at construction, so
					// every sub-column is as wide as one appointment.
					llp.width = appointmentWidth;

					appLayout.addView(b, llp);

					// The bell sits at the same top as the button, shifted right by the
					// bottom-margin dimension inside the padding made earlier.
					if (reminderMode > -1) {
						RelativeLayout.LayoutParams llp2 = new RelativeLayout.LayoutParams(
								android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT,
								android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);

						llp2.topMargin = slotHeight.intValue()
								* childIndex
								+ context
										.getResources()
										.getDimensionPixelSize(
												R.dimen.appBtn_marginBottom);

						llp2.leftMargin = llp.leftMargin
								+ context.getResources()
										.getDimensionPixelSize(
												R.dimen.appBtn_marginBottom);

						llp2.width = context.getResources()
								.getDimensionPixelSize(R.dimen.rmdIcon_size);

						ImageView imgView = new ImageView(context);
						imgView.setImageResource(R.drawable.bell);
						appLayout.addView(imgView, llp2);

					}

					if (smsReminderMode > -1) {
						RelativeLayout.LayoutParams llp3 = new RelativeLayout.LayoutParams(
								android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT,
								android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);

						// The SMS icon uses the same left offset as the bell but is moved down
						// from the button top by its own offset dimension.
						llp3.topMargin = llp.topMargin
								+ context
										.getResources()
										.getDimensionPixelSize(
												R.dimen.smsrmdIcon_topMarginOffset);

						llp3.leftMargin = llp.leftMargin
								+ context.getResources()
										.getDimensionPixelSize(
												R.dimen.appBtn_marginBottom);

						llp3.width = context.getResources()
								.getDimensionPixelSize(R.dimen.smsrmdIcon_size);

						ImageView imgSmsView = new ImageView(context);
						imgSmsView.setImageResource(R.drawable.auto_sms_gray);
						appLayout.addView(imgSmsView, llp3);

					}

				} while (c.moveToNext());

				// finally, insert all rels
				for (int rel = 0; rel < columnContainer.size(); rel++) {
					// Sub-columns are attached in key order from 0 up to the map size minus one,
					// so they appear left to right by index.
					dayLayout.addView(columnContainer.get(rel));
				}
			} else
				appCounter = 0;
			c.close();

			// if this day is free
			if (columnContainer.size() == 0) {
				// An appointment-free day still gets an empty sub-column 0, so the spacer button
				// below has a parent and the day column is not empty.
				RelativeLayout dummyButton = new RelativeLayout(context);
				columnContainer.put(new Integer(0), dummyButton);

				dayLayout.addView(columnContainer.get(new Integer(0)));
				subColumnCount = 0;

			} else
				subColumnCount = columnContainer.size();

			// add a single empty clickable button, so I can add empty minutes
			// to fill non conflict columns
			try {
				// A transparent one-pixel button whose top margin is the slot height times the row
				// count, so sub-column 0 reaches the bottom of the last row even when no
				// appointment does.
				Button clickableButton = new Button(context);
				clickableButton.setId(9999);
				clickableButton.setBackgroundColor(Color.TRANSPARENT);
				clickableButton.setText("");
				RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				llp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

				llp.topMargin = slotHeight.intValue() * hoursLayout.getChildCount();

				llp.height = 1;

				RelativeLayout x = columnContainer.get(new Integer(0));
				x.addView(clickableButton, llp);
			} catch (Exception e) {
				// the sub-column count is still valid without the spacer button
			}

		} catch (Exception exc) {
			appCounter = 0;
		}
		// Returns 0 whenever no appointment was read or an exception reset the counter, even if
		// sub-column layouts were already added.
		return appCounter == 0 ? 0 : subColumnCount;
	}
	
	
	// computes the appointment slots of one day without building the views
	public ArrayList buildSlots(int appointmentTimeSlotInterval, int year, int month, int day, int layoutType) {
		// Computes the packing of one day as a list of AppointmentSlot records without creating
		// views, and returns null rather than an empty list when the day has no appointments.
		ArrayList slots_arr = new ArrayList();
		int appCounter = 0, subColumnCount = 0;

			HashMap columnContainer = new HashMap();
			
			
			// The array length comes from the first argument; the same parameter is then reused to
			// hold the configured slot interval, so the caller's value only sets how many rows can
			// be marked.
			slots = new ColumnSlot[appointmentTimeSlotInterval];
			for (int i = 0; i < slots.length; i++) {
				slots[i] = new ColumnSlot();
				slots[i].appointmentCount = 0;
				slots[i].subcolumnCount = 0;
				slots[i].spare = 0;
				slots[i].usedSubcolumns = new ArrayList();
			}

			int appointmentWidth = (int) (context.getResources()
					.getDimensionPixelSize(
							R.dimen.appointment_item_btn_minWidth) * scale);

			appointmentTimeSlotInterval = 30;
			try {
				appointmentTimeSlotInterval = Integer
						.parseInt(appConfig.getAsString(context.getResources()
								.getString(
										R.string.app_cfg_param_time_slot_size)));
			} catch (Exception e) {
				appointmentTimeSlotInterval = 30;
			}
			int startOffsetHour = 8;
			try {
				// The start hour is the text before the first colon of the start-hour setting, for
				// example 7 from "07:30"; a missing or unparsable value gives 8.
				startOffsetHour = Integer.parseInt(appConfig
						.getAsString(
								context.getResources().getString(
										R.string.app_cfg_param_show_from_hour))
						.split(":")[0]);
			} catch (Exception e) {
				startOffsetHour = 8;
			}

			Cursor c;
				String table = context.getResources().getString(
						R.string.db_tbl_appointment);

				String[] columns = new String[] {
						"_id",
						context.getResources().getString(
								R.string.tc_appointment_year),
						context.getResources().getString(
								R.string.tc_appointment_month),
						context.getResources().getString(
								R.string.tc_appointment_day),
						context.getResources().getString(
								R.string.tc_appointment_hour),
						context.getResources().getString(
								R.string.tc_appointment_minute),
						context.getResources().getString(
								R.string.tc_appointment_servant_id),
						context.getResources().getString(
								R.string.tc_appointment_duration),
						context.getResources().getString(
								R.string.tc_appointment_user_id),
						context.getResources().getString(
								R.string.tc_appointment_state),
						context.getResources().getString(
								R.string.tc_appointment_title),
						context.getResources().getString(
								R.string.tc_appointment_note) };

				// Every state except the cached one is included here, so this can return more
				// appointments for a day than fillDay shows.
				String selection = "appointment_state <> ? AND appointment_year = ? AND appointment_month = ? AND appointment_day = ?";
				String selectionArgs[] = new String[4];
				selectionArgs[0] = ""
						+ context.getResources().getInteger(
								R.integer.APPOINTMENT_STATE_IN_CACHE);
				selectionArgs[1] = year + "";
				selectionArgs[2] = month + "";
				selectionArgs[3] = day + "";

				String sortOrder = "appointment_hour ASC, appointment_minute ASC, appointment_duration DESC";

				c = dbHelper.getReadableDatabase().query(table, // table
						columns, // columns
						selection, // selection
						selectionArgs, // selection args
						null, // groupby
						null, // having
						sortOrder, // order by
						null);

			if (c.moveToFirst()) {
				do {
					// add appointment
					appCounter++;
					long appointmentId = c.getInt(c.getColumnIndex("_id"));

					// Year, month and day are read back from the row; the selection filter makes
					// them equal to the arguments.
					int ay = c
							.getInt(c
									.getColumnIndex(context
											.getResources()
											.getString(
													R.string.tc_appointment_year)));

					int am = c
							.getInt(c
									.getColumnIndex(context
											.getResources()
											.getString(
													R.string.tc_appointment_month)));

					int ad = c
							.getInt(c
									.getColumnIndex(context
											.getResources()
											.getString(
													R.string.tc_appointment_day)));

					
					int appointmentHour = c
							.getInt(c
									.getColumnIndex(context
											.getResources()
											.getString(
													R.string.tc_appointment_hour)));

					int appointmentMinute = c
							.getInt(c
									.getColumnIndex(context
											.getResources()
											.getString(
													R.string.tc_appointment_minute)));
					int appointmentDuration = c
							.getInt(c
									.getColumnIndex(context
											.getResources()
											.getString(
													R.string.tc_appointment_duration)));

					long appointmentUserId = c
							.getLong(c
									.getColumnIndex(context
											.getResources()
											.getString(
													R.string.tc_appointment_user_id)));

					ContentValues servantUser = UserRepository.getUser(context,
							appointmentUserId);

					// default servant = group id
					long appointmentServantId = servantUser
							.getAsInteger(
									context.getResources().getString(
											R.string.tc_user_group_id))
							.intValue();
					
					ContentValues appointmentServant = DefaultServantStore.getServant(
							context, appointmentServantId);

					int servant_const_id = appointmentServant
							.getAsInteger(context.getResources().getString(
									R.string.tc_servant_const_id))
							.intValue();

					// servant's color

					if (servant_const_id == context.getResources().getInteger(
							R.integer.SERVANT1_CONST_ID)
							|| servant_const_id == context.getResources()
									.getInteger(R.integer.SERVANT2_CONST_ID)
							|| servant_const_id == context.getResources()
									.getInteger(R.integer.SERVANT3_CONST_ID)
							|| servant_const_id == context.getResources()
									.getInteger(R.integer.SERVANT4_CONST_ID)
							|| servant_const_id == context.getResources()
									.getInteger(R.integer.SERVANT5_CONST_ID)
							|| servant_const_id == context.getResources()
									.getInteger(R.integer.SERVANT6_CONST_ID)
							|| servant_const_id == context.getResources()
									.getInteger(R.integer.SERVANT7_CONST_ID)
							|| servant_const_id == context.getResources()
									.getInteger(R.integer.SERVANT8_CONST_ID)
							|| servant_const_id == context.getResources()
									.getInteger(R.integer.SERVANT9_CONST_ID)
							|| servant_const_id == context.getResources()
									.getInteger(R.integer.SERVANT10_CONST_ID)
							|| servant_const_id == context.getResources()
									.getInteger(R.integer.SERVANT11_CONST_ID)
							|| servant_const_id == context.getResources()
									.getInteger(R.integer.SERVANT12_CONST_ID)
							|| servant_const_id == context.getResources()
									.getInteger(R.integer.SERVANT13_CONST_ID)
							|| servant_const_id == context.getResources()
									.getInteger(R.integer.SERVANT14_CONST_ID)
							|| servant_const_id == context.getResources()
									.getInteger(R.integer.SERVANT15_CONST_ID)) { 

					}

					// check label
					String appointmentLabel = null;

					int useAsLabel = appConfig.getAsInteger(context
							.getResources().getString(
									R.string.app_cfg_param_use_as_label));

					if (useAsLabel == context.getResources().getInteger(
							R.integer.OPT_LABEL_USE_TITLE)) {
						// Unlike fillDay, a blank title is kept as it is, with no fallback to the
						// user's name.
						appointmentLabel = c
								.getString(c
										.getColumnIndex(context
												.getResources()
												.getString(
														R.string.tc_appointment_title)));

	

					} else if (useAsLabel == context.getResources().getInteger(
							R.integer.OPT_LABEL_USE_NAME)) {
						String userSurname = servantUser.getAsString(context
								.getResources().getString(
										R.string.tc_user_surname));
						String userName = servantUser.getAsString(context
								.getResources().getString(
										R.string.tc_user_name));
						appointmentLabel = userSurname + " " + userName;

					} else {
						String servantSurname = appointmentServant
								.getAsString(context.getResources().getString(
										R.string.tc_servant_surname));

						String servantName = appointmentServant.getAsString(context
								.getResources().getString(
										R.string.tc_servant_name));

						appointmentLabel = servantSurname + servantName;
					}

					if (appointmentLabel == null)
						appointmentLabel = "";

					int visibleHours = 1;
					if (appointmentDuration > appointmentTimeSlotInterval)
						visibleHours = (appointmentDuration + appointmentTimeSlotInterval - 1)
								/ appointmentTimeSlotInterval;

					 

					// postavi visinu + poziciju buttona
					int appointmentMinutes = appointmentHour * 60
							+ appointmentMinute;
				 

					// the slot walk continues from the first slot at or after the appointment start
					int startOffsetMinutes = startOffsetHour * 60;
					// Same row walk as in fillDay, but the first row's hour comes from the
					// start-hour setting instead of the first hour row.
					int childIndex = 0;
					int rowStartMinutes = startOffsetMinutes;
					for (; rowStartMinutes < appointmentMinutes;) {
						rowStartMinutes += appointmentTimeSlotInterval;
						childIndex++;
					}

					// insert appt to slots
					int endMinutes = appointmentMinutes + appointmentDuration;
					int vh = 0;
					boolean createNewSubcolumn = false;
					int selectedSubcolumn = 0;

					// Same sub-column packing as in fillDay, recorded in the shared slots array.
					for (; rowStartMinutes < endMinutes; vh++) {
						int currentHourAddr = childIndex + vh;

						// if first slot or new slot in others - check if I can
						// return to the last guy
						if (vh == 0) {
							// is my position somewhere in the middle?
							for (int r = 0; r < slots[currentHourAddr].subcolumnCount; r++) {
								if (!slots[currentHourAddr].usedSubcolumns.contains(r)) {
									createNewSubcolumn = true;
									selectedSubcolumn = r;
									break;
								}
							}

							if (!createNewSubcolumn)
								selectedSubcolumn = slots[currentHourAddr].subcolumnCount;
						}

						// is this new slot or just an extension?
						if (!createNewSubcolumn)
							slots[currentHourAddr].subcolumnCount = selectedSubcolumn + 1;
						else
							slots[currentHourAddr].subcolumnCount++;

						slots[currentHourAddr].usedSubcolumns.add(selectedSubcolumn);
						slots[currentHourAddr].appointmentCount++;

						// next slot
						rowStartMinutes += appointmentTimeSlotInterval;
					}

					RelativeLayout appLayout = null;
					if (columnContainer.containsKey(selectedSubcolumn)) {
						appLayout = (RelativeLayout)columnContainer.get(selectedSubcolumn);
					} else {
						appLayout = new RelativeLayout(context);
						appLayout.setContentDescription("daySubCol"+selectedSubcolumn);
						columnContainer.put(new Integer(selectedSubcolumn),
								appLayout);
					}

					// add child
					appLayout = (RelativeLayout)columnContainer.get(selectedSubcolumn);
					
					
					// Builds the appointment's date at 01:00; seconds and milliseconds are left
					// from the current time.
					Calendar calendar = Calendar.getInstance();
					calendar.set(Calendar.YEAR, ay);
					calendar.set(Calendar.MONTH, am);
					calendar.set(Calendar.DAY_OF_MONTH, ad);
					calendar.set(Calendar.HOUR_OF_DAY, 1);
					calendar.set(Calendar.MINUTE, 0);
					
					
					// Each record carries that date, the label, the sub-column index, the starting
					// row, the servant constant id and the number of rows covered.
					AppointmentSlot as = new AppointmentSlot(calendar.getTimeInMillis(),appointmentLabel,selectedSubcolumn,childIndex, servant_const_id, visibleHours);
					slots_arr.add(as);
					
				// The cursor is closed on the last row before leaving the loop; an empty result
				// closes it in the else branch.
				if (!c.moveToNext()) {
					c.close();
				break;
				}
				} while (true);
			} else
				c.close();

			// if this day is free
			if (columnContainer.size() == 0) {
				RelativeLayout dummyButton = new RelativeLayout(context);
				columnContainer.put(new Integer(0), dummyButton);

				subColumnCount = 0;

			} else
				subColumnCount = columnContainer.size();

		return appCounter == 0 ? null : slots_arr;
	}

	/**
	 * Stores the day count for the next buildDays call and resizes the spacer above the hour
	 * buttons to the scaled date-button height.
	 */
	public void setVisibleDays(int num_days) {
		visibleDays = num_days;

		// resize space on top of hours
		int spaceStartHeight = (int) (context.getResources()
				.getDimensionPixelSize(R.dimen.date_btn_minHeight) * scale);
		LinearLayout.LayoutParams lpDate = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lpDate.height = spaceStartHeight;
		((Button) activity.findViewById(R.id.hour_btns_topSpare))
				.setLayoutParams(lpDate);
		((Button) activity.findViewById(R.id.hour_btns_topSpare)).invalidate();
	}

	/**
	 * Rebuilds the header and the day columns for visibleDays days starting at the given date,
	 * marking each day as working or not from the shown-days setting. The month is Calendar's
	 * zero-based value, and it is passed through to fillDay's query unchanged.
	 */
	public void buildDays(int fromYear, int fromMonth, int fromDay) {
		// insert days at top
		Calendar visibleDate = Calendar.getInstance();
		visibleDate.set(Calendar.YEAR, fromYear);
		visibleDate.set(Calendar.MONTH, fromMonth);
		visibleDate.set(Calendar.DAY_OF_MONTH, fromDay);
		// The time is fixed at 01:00 before the day loop; only the date advances after that.
		visibleDate.set(Calendar.HOUR_OF_DAY, 1);

		LinearLayout dateHeader = (LinearLayout) activity
				.findViewById(R.id.days_header);
		dateHeader.removeAllViews();

		LinearLayout daysContainer = (LinearLayout) activity
				.findViewById(R.id.days_container);
		daysContainer.removeAllViews();

		int appointmentWidth = (int) (context.getResources().getDimensionPixelSize(
				R.dimen.appointment_item_btn_minWidth) * scale);

		// oznaci koja su radna slova
		String validDays = appConfig
				.getAsString(context.getResources().getString(
						R.string.app_cfg_param_show_days));

		// Resets the description counter that fillDay increments, so buttons are numbered from 0
		// across all days of this build.
		buttonCounter = 0;
		for (int iDay = 0; iDay < visibleDays; iDay++) {
			final DayButton b;
			final DayLinearLayout l;
			boolean workingDay = false;
			
			// The setting is a comma list of day numbers; if it is null or contains no digit,
			// every day is treated as non-working.
			if (validDays != null && validDays.matches(".*[0-9].*")) {
				int cnt;
				for (String num_day : validDays.split(",")) {
					cnt = Integer.parseInt(num_day.trim());

					if (cnt == 7)
						// SUNDAY
						cnt = 0;

					// Maps setting numbers to Calendar day-of-week values: 1 (Monday) becomes 2,
					// which is Calendar.MONDAY, and 7 becomes 0 then 1, which is Calendar.SUNDAY.
					cnt++; // start from monday

					// if day of week == cnt
					if (cnt == visibleDate.get(Calendar.DAY_OF_WEEK)) {
						workingDay = true;
						break;
					}
				}
			}

			b = new DayButton(context, visibleDate.get(Calendar.YEAR),
					visibleDate.get(Calendar.MONTH),
					visibleDate.get(Calendar.DATE),
					visibleDate.get(Calendar.DAY_OF_WEEK), workingDay);
			b.setTextSize(context.getResources().getDimensionPixelSize(R.dimen.date_btn_textSize));
			b.setGravity(Gravity.CENTER_HORIZONTAL |  Gravity.CENTER_VERTICAL);
			b.setPadding(3,0,3,0);
			// Formats the date as the abbreviated weekday, the day of month with no leading zero
			// and the abbreviated month name, in the default locale.
			b.setText(String.format(Locale.getDefault(), "%ta %te %tb",
					visibleDate, visibleDate, visibleDate));

			b.setContentDescription("weekDayBtn"+iDay);

			if (visibleDate.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
				b.setTextColor(0xFFFFDDDD);

				b.setBackgroundResource(R.drawable.day7_btn_selector);
			} else {
				b.setTextColor(0xFFEEEEEE);

				b.setBackgroundResource(R.drawable.day_btn_selector);
			}

			// Gray text for non-working days overrides the Sunday and weekday colours chosen
			// above.
			if (!workingDay)
				b.setTextColor(Color.GRAY);

			LinearLayout.LayoutParams lpButton = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lpButton.height = context.getResources().getDimensionPixelSize(
					R.dimen.date_btn_minHeight);

			dateHeader.addView(b, lpButton);

			l = new DayLinearLayout(context, visibleDate.get(Calendar.YEAR),
					visibleDate.get(Calendar.MONTH),
					visibleDate.get(Calendar.DATE), workingDay);
			l.setContentDescription("dayCont"+iDay);
			
			// The column is filled before it is added to the container; the returned sub-column
			// count sets the header button width below.
			int subcolumnCount = fillDay(l,visibleDate.get(Calendar.YEAR),
					visibleDate.get(Calendar.MONTH),
					visibleDate.get(Calendar.DATE), R.integer.CALENDAR_LAYOUT_TYPE_SINGLE_COLUMN_PER_DAY); 

			daysContainer.addView(l);

			// if no subcolumns, generate 0 button!
			if (subcolumnCount ==0) {
				LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
						context.getResources().getDimensionPixelSize(
								R.dimen.oos_date_btn_minWidth),
						LinearLayout.LayoutParams.MATCH_PARENT);
				l.setLayoutParams(llp);
				b.setWidth(llp.width);
			} else {
				// how many columns?
				b.setWidth(subcolumnCount*(
						context.getResources().getDimensionPixelSize( R.dimen.calView_reserv_btn_marginLeft)
						+appointmentWidth));
				
				
			}

			// add listener
			if (workingDay) {
				// ADD LISTENER
				b.setOnClickListener(new DayButtonClickListener(this, dateHeader,
						daysContainer));

				l.setOnTouchListener(new DayTouchListener(this));

				// ili add LONG listener
				l.setOnLongClickListener(new FreePlaceLongClickListener(this));
			}

			// add hour-day spacer
			LinearLayout.LayoutParams llp2 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			// A one-pixel divider follows every day in both containers, so their children
			// alternate between a day view and a plain View; the instanceof checks elsewhere skip
			// the dividers.
			llp2.height = LinearLayout.LayoutParams.MATCH_PARENT;
			llp2.width = 1;
			llp2.rightMargin = 0;

			View v = new View(context);
			v.setBackgroundColor(0x34CCCCCC);
			daysContainer.addView(v, llp2);

			// vertical date/day spacer
			View vDate = new View(context);
			vDate.setBackgroundColor(0x34CCCCCC);
			dateHeader.addView(vDate, llp2);

			// increase visible date by 1 day
			visibleDate.add(Calendar.DAY_OF_MONTH, 1);

		}

		// delete padding!
		daysContainer.setPadding(0, 0, 0, 0);
		daysContainer.invalidate();

	}

	/**
	 * Returns the date of the first day column whose isSelected() is true, or the first visible
	 * day if none is selected.
	 */
	public Calendar getSelectedDate() {
		LinearLayout daysContainer = (LinearLayout) activity
				.findViewById(R.id.days_container);

		Calendar selectedDate = Calendar.getInstance();
		selectedDate.set(Calendar.HOUR_OF_DAY, 1);

		// begin with first day in visible range
		for (int iDay = 0; iDay < daysContainer.getChildCount(); iDay++) {
			// Child 0 is cast to DayLinearLayout directly, which holds because buildDays always
			// adds a day column before its divider.
			if (iDay == 0) {
				selectedDate.set(Calendar.YEAR, ((DayLinearLayout) daysContainer
						.getChildAt(iDay)).year);
				selectedDate.set(Calendar.MONTH, ((DayLinearLayout) daysContainer
						.getChildAt(iDay)).month);
				selectedDate.set(Calendar.DAY_OF_MONTH, ((DayLinearLayout) daysContainer
						.getChildAt(iDay)).day);
			}

			// found valid day, stop compute
			if (daysContainer.getChildAt(iDay) instanceof DayLinearLayout)
				if (((DayLinearLayout) daysContainer
						.getChildAt(iDay)).isSelected()) {
					selectedDate.set(Calendar.YEAR, ((DayLinearLayout) daysContainer
							.getChildAt(iDay)).year);
					selectedDate.set(Calendar.MONTH, ((DayLinearLayout) daysContainer
							.getChildAt(iDay)).month);
					selectedDate.set(Calendar.DAY_OF_MONTH, ((DayLinearLayout) daysContainer
							.getChildAt(iDay)).day);
					break;
				}
		}

		// With no day columns this returns the current date at 01:00, with minutes and seconds
		// taken from now.
		return selectedDate;
	}

}
