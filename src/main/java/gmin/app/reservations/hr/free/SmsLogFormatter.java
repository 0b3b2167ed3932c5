/*
 * Builds the SMS reminder log that is shown to the user. It walks the OK-state appointments from
 * ReminderService.queryReminders in date order and turns each SMS reminder code into a reminder
 * time. A line is marked sent only when the config row written by ReminderService.recordSmsSent
 * holds that same time.
 */
package gmin.app.reservations.hr.free;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import gmin.app.reservations.hr.free.rmd.ReminderService;

import java.util.Calendar;

/**
 * The SMS reminders as text, one line each: reminder time, customer, phone, and "sent" when the
 * reminder service recorded sending it for that reminder time, else "pending".
 */
public class SmsLogFormatter {

    public static CharSequence formatLog(Context context, SettingsStore settingsStore, DatabaseHelper dbHelper) {
        // Settings are loaded once before the loop, so every line is checked against the same
        // snapshot of the config rows.
        ContentValues settings = SettingsStore.loadSettings(context);
        StringBuilder log = new StringBuilder();
        Cursor c = ReminderService.queryReminders(context, dbHelper.getReadableDatabase());
        if (c.moveToFirst()) {
            do {
                long t = ReminderDialogs.computeReminderTime(
                        c.getInt(c.getColumnIndex(context.getString(R.string.tc_sms_reminder_mode))),
                        ReminderService.appointmentTime(context, c).getTimeInMillis());
                // An appointment whose SMS code gives -1 gets no line. A continue inside a
                // do-while jumps to the moveToNext test, so the cursor still advances.
                if (t == -1) continue;
                Calendar rmdCal = Calendar.getInstance();
                rmdCal.setTimeInMillis(t);
                String sentTs = settings.getAsString(ReminderService.smsSentKey(context, c.getLong(c.getColumnIndex("_id"))));
                log.append(TimeFormatter.formatDateTime(context, rmdCal)).append("  ")
                        .append(c.getString(c.getColumnIndex(context.getString(R.string.tc_user_surname)))).append(" ")
                        .append(c.getString(c.getColumnIndex(context.getString(R.string.tc_user_name)))).append("  ")
                        .append(c.getString(c.getColumnIndex(context.getString(R.string.tc_user_tel_no)))).append("  ")
                        .append(context.getString(("" + t).equals(sentTs) ? R.string.text_sms_sent : R.string.text_sms_pending))
                        .append("\n");
            } while (c.moveToNext());
        }
        c.close();
        return log.toString();
    }
}
