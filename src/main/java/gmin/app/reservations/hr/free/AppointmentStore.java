/*
 * Stores appointments in a SQLite table reached through a DatabaseHelper and answers time
 * questions about them. Dates are kept as separate year, zero-based month, day, hour and minute
 * columns, and all table and column names come from string resources. Range queries fold the date
 * columns into one integer through the two dateKey overloads, then check real overlap in Java with
 * Calendar. Inserts, updates and the cache sweep are wrapped in ReminderService "RM" and "ST"
 * actions. updateCacheForDay moves overlapping appointments into the in-cache state through
 * updateAppointment; hasConflict skips in-cache rows and deleteExpiredAppointments spares them.
 */
package gmin.app.reservations.hr.free;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import gmin.app.reservations.hr.free.rmd.ReminderService;

import java.util.Calendar;
import java.util.Locale;

public class AppointmentStore {
    
    /**
     * Returns the new row id from insertOrThrow. The keys of appointment must be column names of
     * the appointment table. "RM" is sent before the database is opened, and "ST" is sent in the
     * finally block.
     */
    public static long insertAppointment(final Context context, final DatabaseHelper dbh, final ContentValues appointment) {
        // suspend reminders while database is being modified
        ReminderService.dispatchAction(context, "RM", "");
        // set up table name
        final String DB_TBL_APPOINTMENT = context.getResources().getString(R.string.db_tbl_appointment);
        // insert the new appointment into table
        SQLiteDatabase db = dbh.getWritableDatabase();
        // insertOrThrow raises an SQLException on a constraint or SQL error instead of returning
        // -1; reminders are resumed either way.
        try {
            return db.insertOrThrow(DB_TBL_APPOINTMENT, null, appointment);
        } finally {
            // resume reminders
            ReminderService.dispatchAction(context, "ST", "");
        }
    }
    
    /**
     * Reads the row whose _id equals appointmentID into a new ContentValues keyed by the same
     * column names: title and note as strings, every other column as an int. If no row matches,
     * the result is empty, so callers must check for a key before reading it.
     */
    public static ContentValues loadAppointment(final Context context, final DatabaseHelper dbh, final long appointmentID) {
        // get the table name
        final String DB_TBL_APPOINTMENT = context.getResources().getString(R.string.db_tbl_appointment);
        // store result in appointment
        ContentValues appointment = new ContentValues();
        // get resource file
        Resources r = context.getResources();
        // fetch the appointment
        final String whereClause = "_id = ?";
        // The id is passed as a bound argument, not built into the SQL text.
        String[] whereClauseArgs = new String[]{appointmentID+""}; // NOTE :: "" + int will convert int correctly into a String
        String[] whereColumns = new String[]{r.getString(R.string.tc_appointment_year), r.getString(R.string.tc_appointment_month),
                r.getString(R.string.tc_appointment_day),
                r.getString(R.string.tc_appointment_hour), r.getString(R.string.tc_appointment_minute), 
                r.getString(R.string.tc_appointment_user_id), r.getString(R.string.tc_appointment_duration), r.getString(R.string.tc_appointment_title), 
                r.getString(R.string.tc_appointment_note), r.getString(R.string.tc_appointment_servant_id),  
                r.getString(R.string.tc_appointment_state),
                r.getString(R.string.tc_reminder_minutes),
                r.getString(R.string.tc_reminder_mode)
                };
        SQLiteDatabase db = dbh.getReadableDatabase();
        // Only the first row the cursor returns is read.
        Cursor c = db.query(DB_TBL_APPOINTMENT, whereColumns, whereClause, whereClauseArgs, null, null, null, null);
        // move cursor to 1st row in result set
        if (c.moveToFirst()) {
            // read appointment data
            appointment.put(r.getString(R.string.tc_appointment_year), c.getInt(c.getColumnIndex(r.getString(R.string.tc_appointment_year))));
            appointment.put(context.getResources().getString(R.string.tc_appointment_month), c.getInt(c.getColumnIndex(r.getString(R.string.tc_appointment_month))));
            appointment.put(context.getResources().getString(R.string.tc_appointment_day), c.getInt(c.getColumnIndex(r.getString(R.string.tc_appointment_day))));
            appointment.put(context.getResources().getString(R.string.tc_appointment_hour), c.getInt(c.getColumnIndex(r.getString(R.string.tc_appointment_hour))));
            appointment.put(context.getResources().getString(R.string.tc_appointment_minute), c.getInt(c.getColumnIndex(r.getString(R.string.tc_appointment_minute))));
            appointment.put(context.getResources().getString(R.string.tc_appointment_user_id), c.getInt(c.getColumnIndex(r.getString(R.string.tc_appointment_user_id))));
            appointment.put(context.getResources().getString(R.string.tc_appointment_duration), c.getInt(c.getColumnIndex(r.getString(R.string.tc_appointment_duration))));
            appointment.put(context.getResources().getString(R.string.tc_appointment_title), c.getString(c.getColumnIndex(r.getString(R.string.tc_appointment_title))));
            appointment.put(context.getResources().getString(R.string.tc_appointment_note), c.getString(c.getColumnIndex(r.getString(R.string.tc_appointment_note))));
            appointment.put(context.getResources().getString(R.string.tc_appointment_servant_id), c.getInt(c.getColumnIndex(r.getString(R.string.tc_appointment_servant_id))));
            appointment.put(context.getResources().getString(R.string.tc_appointment_state), c.getInt(c.getColumnIndex(r.getString(R.string.tc_appointment_state))));
            appointment.put(context.getResources().getString(R.string.tc_reminder_minutes), c.getInt(c.getColumnIndex(r.getString(R.string.tc_reminder_minutes))));
            appointment.put(context.getResources().getString(R.string.tc_reminder_mode), c.getInt(c.getColumnIndex(r.getString(R.string.tc_reminder_mode))));
        }
        // The cursor is closed whether or not a row was found; the helper stays open.
        c.close();
        return appointment; 
    }
    
    /**
     * Deletes rows dated on or before today minus numDays, except rows in the in-cache state. A
     * numDays of zero or less deletes nothing. dbh is closed at the end, and a later
     * getWritableDatabase or getReadableDatabase call reopens it.
     */
    public static void deleteExpiredAppointments(final Context context, final DatabaseHelper dbh, final int numDays) {
        if (numDays > 0) {
            // shortcut for shorter statements
            Resources r = context.getResources();
            
            Calendar c = Calendar.getInstance();
            
            // get table name
            final String DB_TBL_APPOINTMENT = context.getResources().getString(R.string.db_tbl_appointment);
            
            Integer APPOINTMENT_STATE_IN_CACHE = r.getInteger(R.integer.APPOINTMENT_STATE_IN_CACHE);
                                
            // Builds an ISO date from the columns. The month gets +1 because it is stored
            // zero-based, and substr('0' || n, -2) pads month and day to two digits, so year Y,
            // month 2, day 5 becomes 'Y-03-05'. strftime with '-0 day' returns the same date, or
            // NULL for text that is not a valid date, and a NULL comparison keeps the row. SQLite
            // computes DATE('now') in UTC. With numDays 7, a row dated exactly seven days back is
            // deleted because the test is <=.
            final String whereClause =  r.getString(R.string.tc_appointment_state)+
                    " <> ? " + " AND ( "+ 
                    "strftime('%Y-%m-%d', " + 
                        r.getString(R.string.tc_appointment_year) + "||'-'||"+
                        "substr('0' || ("+r.getString(R.string.tc_appointment_month)+"+1), -2) ||'-'||"+
                        "substr('0' || ("+r.getString(R.string.tc_appointment_day)+"), -2), "
                    +
                    " '-0 day' )"
                    +
                    " <=  DATE('now', " 
                    +
                    "'-"+numDays+" day') "
                    +
                    " )";
            
            // The single bound argument is the in-cache state number, so rows already in that
            // state are never deleted here.
            String[] whereClauseArgs = new String[]{APPOINTMENT_STATE_IN_CACHE + ""}; // NOTE :: "" + int will convert int correctly into a String
            SQLiteDatabase db = dbh.getWritableDatabase();
            db.delete(DB_TBL_APPOINTMENT, whereClause, whereClauseArgs);
            dbh.close();
        }
    }
    
    /**
     * Puts every appointment that overlaps one time slot into the in-cache state with a zeroed
     * date. The slot starts at startHour:startMinute on year/month/dayOfMonth (month zero-based)
     * and lasts the time slot size from settings, in minutes. settings must also contain the
     * language key. The sweep is wrapped in RM/ST, and each updateAppointment call sends its own
     * RM/ST pair inside it.
     */
    public static void updateCacheForDay(final Context context, final DatabaseHelper dbh, int year, int month, int dayOfMonth, int startHour, int startMinute, ContentValues settings) {
        ReminderService.dispatchAction(context, "RM", "");
        // language setting
        final String lngSetKey = context.getResources().getString(R.string.app_cfg_param_language);
        final String lang = settings.getAsString(lngSetKey);
        Locale locale = new Locale(lang);
        // Locale.setDefault changes the default for the whole process, not only for the calendars
        // built here.
        Locale.setDefault(locale);
        // time slot settings
        String tslotSetKey = context.getResources().getString(R.string.app_cfg_param_time_slot_size);
        // If the setting is missing, getAsString gives null and parseInt throws
        // NumberFormatException.
        final int TIME_SLOT_SIZE = Integer.parseInt(settings.getAsString(tslotSetKey));
        
        Calendar dayScanStartCalendar = Calendar.getInstance(locale);
        // Midnight plus one minute of the previous day. Only its date is used, as the SQL lower
        // bound, so an appointment that starts the evening before and runs into the slot is still
        // fetched.
        dayScanStartCalendar.set(year, month, dayOfMonth, 0, 1);
        dayScanStartCalendar.add(Calendar.DAY_OF_MONTH, -1);
        
        Calendar dayScanEndCalendar = Calendar.getInstance(locale);
        dayScanEndCalendar.set(year, month, dayOfMonth, 23, 59);
        dayScanEndCalendar.add(Calendar.DAY_OF_MONTH, 1);
        
        Calendar scanDateStartCalendar = Calendar.getInstance(locale);
        Calendar scanDateEndCalendar = Calendar.getInstance(locale);
        // init the calendars
        scanDateStartCalendar.set(year, month, dayOfMonth, startHour, startMinute); 
        scanDateEndCalendar.set(year, month, dayOfMonth, startHour, startMinute);
        // Example: startHour 10, startMinute 0 and TIME_SLOT_SIZE 30 give a 10:00 to 10:30 slot. A
        // slot that runs past midnight rolls scanDateEndCalendar, and with it the SQL upper bound,
        // into the next day.
        scanDateEndCalendar.add(Calendar.MINUTE, TIME_SLOT_SIZE);
        // adjust the calendars to get correct DB listing 
        scanDateStartCalendar.add(Calendar.MILLISECOND, 100);
        // Calendar.set keeps the seconds and milliseconds that getInstance gave. Shrinking the
        // window by 100 ms at each end means the strict tests below need a real overlap, not a
        // shared edge. In the example above, an appointment at 9:30 lasting 30 minutes ends at
        // 10:00, which is not after 10:00 plus 100 ms, so it is left alone.
        scanDateEndCalendar.add(Calendar.MILLISECOND, -100);
    
        String[] dbTableColumns = {"_id", context.getResources().getString(R.string.tc_appointment_year),
                context.getResources().getString(R.string.tc_appointment_month), context.getResources().getString(R.string.tc_appointment_day),
                context.getResources().getString(R.string.tc_appointment_hour), context.getResources().getString(R.string.tc_appointment_minute),
                context.getResources().getString(R.string.tc_appointment_duration)};
        
        String selection = " " + dateKey(context) + " >= ? AND " + dateKey(context) + " <= ? ";
        // The lower bound comes from the day before; the upper bound comes from the slot end.
        // Month values are zero-based, matching the stored column.
        String[] selectionArgs = {dateKey(dayScanStartCalendar), dateKey(scanDateEndCalendar)};
        final String DB_TBL_APPOINTMENT = context.getResources().getString(R.string.db_tbl_appointment);
        SQLiteDatabase db = dbh.getReadableDatabase();
        Cursor c = db.query(DB_TBL_APPOINTMENT, dbTableColumns, selection, selectionArgs,  
                null, null, null, null);
        // The SQL range is coarse, whole days only. Each fetched row is checked against the exact
        // slot below.
        if (c.moveToFirst()) {
            Calendar appStart = Calendar.getInstance(locale);
            Calendar appEnd = Calendar.getInstance(locale);
            do {
                // retrieve row info
                long rowId = c.getInt(c.getColumnIndex("_id"));
                int year2 = c.getInt(c.getColumnIndex(context.getResources().getString(R.string.tc_appointment_year)));
                int month2 = c.getInt(c.getColumnIndex(context.getResources().getString(R.string.tc_appointment_month)));
                int day2 = c.getInt(c.getColumnIndex(context.getResources().getString(R.string.tc_appointment_day)));
                int hour2 = c.getInt(c.getColumnIndex(context.getResources().getString(R.string.tc_appointment_hour)));
                int minute2 = c.getInt(c.getColumnIndex(context.getResources().getString(R.string.tc_appointment_minute)));
                int duration = c.getInt(c.getColumnIndex(context.getResources().getString(R.string.tc_appointment_duration)));
                // check for timeslot overlap
                appStart.set(year2, month2, day2, hour2, minute2);          
                // Adding the duration in minutes lets Calendar carry the end over an hour, day,
                // month or year boundary.
                appEnd.set(year2, month2, day2, hour2, minute2); appEnd.add(Calendar.MINUTE, duration);
                // Two intervals overlap when each one starts before the other ends.
                if (appStart.compareTo(scanDateEndCalendar) < 0 && appEnd.compareTo(scanDateStartCalendar) > 0) {
                    // overlapping appointment: set it to the cached state with a zeroed date
                    updateAppointment(context, dbh, rowId, context.getResources().getInteger(R.integer.APPOINTMENT_STATE_IN_CACHE), 0, 0, 0, 0, 0);
                }
            
            } while (c.moveToNext()); 
        }
        ReminderService.dispatchAction(context, "ST", "");
        c.close();
    }
    
    /**
     * The stored date as one number, year * 10000 + month * 100 + day, so that a date range may
     * cross a month or year end. The CAST gives the text arguments integer affinity.
     */
    private static String dateKey(final Context context) {
        Resources r = context.getResources();
        // Because month * 100 + day is at most 1131, it can never reach the next year's step of
        // 10000, so the ordering follows the calendar.
        return "CAST(" + r.getString(R.string.tc_appointment_year) + " * 10000 + " + r.getString(R.string.tc_appointment_month)
                + " * 100 + " + r.getString(R.string.tc_appointment_day) + " AS INTEGER)";
    }

    /** The argument that dateKey(context) is compared with, for the calendar's date. */
    private static String dateKey(Calendar c) {
        // Uses the same formula on Calendar's zero-based MONTH, so both sides of the comparison
        // agree. December 31 of year Y gives Y*10000 + 1131, and the next day gives (Y+1)*10000 +
        // 1, which compares larger.
        return (c.get(Calendar.YEAR) * 10000 + c.get(Calendar.MONTH) * 100 + c.get(Calendar.DAY_OF_MONTH)) + "";
    }
    
    /**
     * Tells whether another appointment of the same servant on that day, not in the in-cache state
     * and not the one being placed (appointmentId), overlaps hour:minute to duration minutes later.
     * Both ends are strict, so an appointment ending at hour:minute does not clash.
     */
    public static boolean hasConflict(final Context context, final DatabaseHelper dbh, int year, int month, int dayOfMonth, int hour, int minute, int duration, long servantId, long appointmentId, ContentValues settings) {
        Resources r = context.getResources();
        final String DB_TBL_APPOINTMENT = r.getString(R.string.db_tbl_appointment);
        String[] dbTableColumns = {r.getString(R.string.tc_appointment_hour), r.getString(R.string.tc_appointment_minute),
                r.getString(R.string.tc_appointment_duration)};
        String selection = r.getString(R.string.tc_appointment_servant_id) + " = ? AND " +
                r.getString(R.string.tc_appointment_state) + " <> ? AND _id <> ? AND " +
                r.getString(R.string.tc_appointment_year) + " = ? AND " +
                r.getString(R.string.tc_appointment_month) + " = ? AND " +
                r.getString(R.string.tc_appointment_day) + " = ?";
        // Excluding appointmentId keeps the row being placed from clashing with its own stored
        // copy.
        String[] selectionArgs = {servantId+"", r.getInteger(R.integer.APPOINTMENT_STATE_IN_CACHE)+"", appointmentId+"",
                year+"", month+"", dayOfMonth+""};
        // Times become minutes since midnight, so 10:00 for 60 minutes is 600 to 660.
        int start = hour * 60 + minute;
        int end = start + duration;
        boolean conflict = false;
        SQLiteDatabase db = dbh.getReadableDatabase();
        Cursor c = db.query(DB_TBL_APPOINTMENT, dbTableColumns, selection, selectionArgs, null, null, null, null);
        if (c.moveToFirst()) {
            do {
                int start2 = c.getInt(c.getColumnIndex(r.getString(R.string.tc_appointment_hour))) * 60
                        + c.getInt(c.getColumnIndex(r.getString(R.string.tc_appointment_minute)));
                int end2 = start2 + c.getInt(c.getColumnIndex(r.getString(R.string.tc_appointment_duration)));
                // This is a strict overlap test. An existing appointment at 10:30 for 30 minutes
                // (630 to 660) clashes. One at 11:00 (660) does not, because 660 < 660 fails. Only
                // rows on the same date are compared, and the first clash ends the scan.
                if (start < end2 && start2 < end) {
                    conflict = true;
                    break;
                }
            } while (c.moveToNext());
        }
        c.close();
        return conflict;
    }
    
    /**
     * Overwrites the state and the five date and time columns of row rowId; duration, title and
     * the other columns keep their values. The result is true whenever db.update returns normally.
     */
    public static boolean updateAppointment(final Context context, final DatabaseHelper dbh, long rowId, Integer state, int newYear, int newMonth, int newDay, int newHour, int newMinute) {
        // suspend reminders
        ReminderService.dispatchAction(context, "RM", "");
        
        boolean updated = false;
        // get the table name
        final String DB_TBL_APPOINTMENT = context.getResources().getString(R.string.db_tbl_appointment);

        String whereClause = "_id = ?";
        String[] whereClauseArgs = {rowId+""};

        ContentValues content = new ContentValues();
        content.put(context.getResources().getString(R.string.tc_appointment_state), state);
        
        content.put(context.getResources().getString(R.string.tc_appointment_year), newYear);
        content.put(context.getResources().getString(R.string.tc_appointment_month), newMonth);
        content.put(context.getResources().getString(R.string.tc_appointment_day), newDay);
        content.put(context.getResources().getString(R.string.tc_appointment_hour), newHour);
        content.put(context.getResources().getString(R.string.tc_appointment_minute), newMinute);
        
        SQLiteDatabase db = dbh.getWritableDatabase();
        db.update(DB_TBL_APPOINTMENT, content, whereClause, whereClauseArgs);
        updated = true;
        // resume reminders
        ReminderService.dispatchAction(context, "ST", "");
        
        return updated;
    }
    
    /**
     * Works out the busy hours of one day. range[0] is the first busy hour. range[1] is the hour
     * after the last busy minute, rounded up, where 24 means busy up to midnight. Both stay -1
     * when no appointment touches the day. Rows from the previous day through the target day are
     * fetched by dateKey and classified in Java, with no filter on state. dbh is closed before
     * returning.
     */
    private static int[] getDayHourRange(final Context context, ContentValues settings, final DatabaseHelper dbh, final int year, final int month, final int day) {
        int[] range = {-1, -1};
        Calendar dayScanStartCalendar = Calendar.getInstance();
        dayScanStartCalendar.set(year, month, day, 0, 1);
        dayScanStartCalendar.add(Calendar.DAY_OF_MONTH, -1);
        
        Calendar dayScanEndCalendar = Calendar.getInstance();
        dayScanEndCalendar.set(year, month, day, 23, 59);
                
        final String DB_TBL_APPOINTMENT = context.getResources().getString(R.string.db_tbl_appointment);
        String[] dbTableColumns = {context.getResources().getString(R.string.tc_appointment_year), 
                context.getResources().getString(R.string.tc_appointment_month), context.getResources().getString(R.string.tc_appointment_day),
                context.getResources().getString(R.string.tc_appointment_hour), context.getResources().getString(R.string.tc_appointment_minute),
                context.getResources().getString(R.string.tc_appointment_duration)};
        
        String selection = " " + dateKey(context) + " >= ? AND " + dateKey(context) + " <= ?";
        String[] selectionArgs = {dateKey(dayScanStartCalendar), dateKey(dayScanEndCalendar)};
        
        SQLiteDatabase db = dbh.getReadableDatabase();
        Cursor c = db.query(DB_TBL_APPOINTMENT, dbTableColumns, selection, selectionArgs,  
                null, null, null, null);
        // move cursor to 1st row in result set
        if (c.moveToFirst()) {
            Calendar appStart = Calendar.getInstance();
            Calendar appEnd = Calendar.getInstance();
            do {
                int year2 = c.getInt(c.getColumnIndex(context.getResources().getString(R.string.tc_appointment_year)));
                int month2 = c.getInt(c.getColumnIndex(context.getResources().getString(R.string.tc_appointment_month)));
                int day2 = c.getInt(c.getColumnIndex(context.getResources().getString(R.string.tc_appointment_day)));
                int hour2 = c.getInt(c.getColumnIndex(context.getResources().getString(R.string.tc_appointment_hour)));
                int minute2 = c.getInt(c.getColumnIndex(context.getResources().getString(R.string.tc_appointment_minute)));
                int duration = c.getInt(c.getColumnIndex(context.getResources().getString(R.string.tc_appointment_duration)));
                // check for timeslot overlap
                appStart.set(year2, month2, day2, hour2, minute2); 
                appEnd.set(year2, month2, day2, hour2, minute2); appEnd.add(Calendar.MINUTE, duration);
                
                // Previous day appointment booked in target day ?
                if (!(year2 == year && month2 == month && day2 == day) && 
                        (appEnd.get(Calendar.YEAR) == year && appEnd.get(Calendar.MONTH) == month && appEnd.get(Calendar.DAY_OF_MONTH) == day)) {
                    // An appointment from the previous day that ends on this day makes the day
                    // busy from hour 0. For example, 23:00 for 90 minutes ends at 00:30, which
                    // sets range[0] to 0 and range[1] to 0, then to 1 because of the 30 minutes.
                    range[0] = 0;
                    if (range[1] == -1 || (range[1] < appEnd.get(Calendar.HOUR_OF_DAY))) {
                        range[1] = appEnd.get(Calendar.HOUR_OF_DAY); 
                        if (appEnd.get(Calendar.MINUTE) > 0 && (range[1] < 24)) range[1]++;
                    }
                }
                // Target day appointment starts in target day: the earliest start wins
                if ((year2 == year && month2 == month && day2 == day) &&
                        (range[0] == -1 || (range[0] > hour2))) {
                    // Example: appointments starting at 14 and at 9 leave range[0] at 9, whatever
                    // order the cursor returns them in.
                    range[0] = hour2;
                }
                // Target day appointment ends in target day: compared with its end rounded up
                if ((appEnd.get(Calendar.YEAR) == year && appEnd.get(Calendar.MONTH) == month && appEnd.get(Calendar.DAY_OF_MONTH) == day) &&
                        (range[1] == -1 || (range[1] < appEnd.get(Calendar.HOUR_OF_DAY) + (appEnd.get(Calendar.MINUTE) > 0 ? 1 : 0)))) {
                    // An end of 10:15 counts as 11 and an end of 10:00 counts as 10. The test
                    // above already applies this rounding, so a later row cannot lower range[1].
                    range[1] = appEnd.get(Calendar.HOUR_OF_DAY);
                    if (appEnd.get(Calendar.MINUTE) > 0 && (range[1] < 24)) range[1]++;
                }
                // Target day appointment overflows in next day
                if (appEnd.after(dayScanEndCalendar)) {
                    // An end later than 23:59 of this day, such as 23:30 for 60 minutes ending at
                    // 00:30, means the day is busy to midnight, so 24 replaces any earlier value.
                    range[1] = 24; 
                }
            } while (c.moveToNext());
        }
        
        c.close();
        // When called from getHourRangeForDays, this close runs once per day scanned, and the next
        // getReadableDatabase reopens the helper.
        dbh.close();
        return range;
    }
    
    /**
     * Merges the per-day ranges of numberOfDays consecutive days, starting at the given date, into
     * one {min start, max end}. Days without appointments (-1) do not count. With no appointments
     * or numberOfDays of zero or less, {23, -1} is returned.
     */
    public static int[] getHourRangeForDays(final Context context, ContentValues settings, final DatabaseHelper dbh, final int year, final int month, final int day, final int numberOfDays) {
        // Starting at 23 and -1 lets the first day that has appointments replace both values.
        // Example: three days with ranges {9,12}, {-1,-1} and {8,17} give {8,17}.
        int[] unifiedRange = {23, -1};
        Calendar day01 = Calendar.getInstance();
        day01.set(Calendar.YEAR, year); day01.set(Calendar.MONTH, month); day01.set(Calendar.DATE, day);
        // Only year, month and date are read back from day01. Adding DATE steps one calendar day
        // at a time across month and year ends.
        day01.set(Calendar.HOUR_OF_DAY, 1);
        for (int dayIdx = 0; dayIdx < numberOfDays; dayIdx++) {
            int[] dayRange = getDayHourRange(context, settings, dbh, day01.get(Calendar.YEAR), day01.get(Calendar.MONTH), day01.get(Calendar.DATE));
            if (dayRange[0] != -1 && dayRange[0] < unifiedRange[0]) unifiedRange[0] = dayRange[0];
            if (dayRange[1] > unifiedRange[1]) unifiedRange[1] = dayRange[1];
            day01.add(Calendar.DATE, 1);
        }
        return unifiedRange;
    }
}
