/*
 * Schedules and delivers appointment reminders through a single AlarmManager alarm. dispatchAction
 * or a previous onReceive calls setAlarm, which scans queryReminders for the earliest reminder
 * time after now. It arms the alarm with that time in the intent's extra. When the alarm fires,
 * onReceive treats every reminder time from that extra up to the current moment as due: it posts
 * notifications, sends and records SMS reminders, then re-arms from the same moment. The recorded
 * SMS times are what SmsLogFormatter reads back.
 */
package gmin.app.reservations.hr.free.rmd;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.telephony.SmsManager;

import gmin.app.reservations.hr.free.DatabaseHelper;
import gmin.app.reservations.hr.free.R;
import gmin.app.reservations.hr.free.ReminderDialogs;
import gmin.app.reservations.hr.free.SettingsStore;
import gmin.app.reservations.hr.free.TimeFormatter;

import java.util.Calendar;

/**
 * Reminders of the appointments in the OK state. One alarm stands at the next reminder time to
 * come; when it fires, every reminder due since that time gets a notification, SMS reminders are
 * also sent to the customer when useGsm is "Y", and the next alarm is set.
 */
public class ReminderService extends BroadcastReceiver {

    /**
     * Carries the time the alarm was set for; onReceive takes it as the start of the due window.
     */
    private static final String EXTRA_ALARM_TS = "rmd_alarm_ts";
    private static final String CHANNEL_ID = "rmd";

    /**
     * "RM" cancels the reminder alarm, "ST" sets it at the next reminder time to come. arg is
     * not used.
     */
    public static void dispatchAction(Context context, String action, String arg) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (action.equals("RM")) {
            // Cancel matches PendingIntents by their intent and ignores extras, so the -1 here
            // still finds an alarm that was set with any time.
            am.cancel(alarmIntent(context, -1));
        } else if (action.equals("ST")) {
            setAlarm(context, System.currentTimeMillis());
        }
    }

    /**
     * Sets the alarm at the first reminder time after now; none when there is none.
     */
    private static void setAlarm(Context context, long now) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        long next = nextReminderTime(context, now);
        if (next != -1) {
            // RTC_WAKEUP wakes the device at wall-clock time. Since API 19, set may deliver late;
            // onReceive absorbs this by taking everything due from the set time up to when it
            // runs.
            am.set(AlarmManager.RTC_WAKEUP, next, alarmIntent(context, next));
        }
    }

    private static PendingIntent alarmIntent(Context context, long alarmTs) {
        Intent i = new Intent(context, ReminderService.class);
        i.putExtra(EXTRA_ALARM_TS, alarmTs);
        // Request code 0 and the same target give the same PendingIntent every time, and
        // FLAG_UPDATE_CURRENT replaces its extra. So each new set replaces the old alarm, and only
        // one alarm ever stands. A mutability flag is required on API 31 and later.
        return PendingIntent.getBroadcast(context, 0, i,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * The appointments in the OK state with their reminder codes and the customer's name and
     * phone, ordered by date.
     */
    public static Cursor queryReminders(Context context, SQLiteDatabase db) {
        String a = context.getString(R.string.db_tbl_appointment);
        String u = context.getString(R.string.db_tbl_user);
        // The LEFT JOIN keeps appointments whose customer row is missing, with NULL name and
        // phone. Each column is aliased to its plain name, so callers find it with getColumnIndex
        // on the resource name without a table prefix.
        String sql = "SELECT a._id AS _id, "
                + "a." + context.getString(R.string.tc_appointment_year) + " AS " + context.getString(R.string.tc_appointment_year) + ", "
                + "a." + context.getString(R.string.tc_appointment_month) + " AS " + context.getString(R.string.tc_appointment_month) + ", "
                + "a." + context.getString(R.string.tc_appointment_day) + " AS " + context.getString(R.string.tc_appointment_day) + ", "
                + "a." + context.getString(R.string.tc_appointment_hour) + " AS " + context.getString(R.string.tc_appointment_hour) + ", "
                + "a." + context.getString(R.string.tc_appointment_minute) + " AS " + context.getString(R.string.tc_appointment_minute) + ", "
                + "a." + context.getString(R.string.tc_reminder_mode) + " AS " + context.getString(R.string.tc_reminder_mode) + ", "
                + "a." + context.getString(R.string.tc_sms_reminder_mode) + " AS " + context.getString(R.string.tc_sms_reminder_mode) + ", "
                + "u." + context.getString(R.string.tc_user_surname) + " AS " + context.getString(R.string.tc_user_surname) + ", "
                + "u." + context.getString(R.string.tc_user_name) + " AS " + context.getString(R.string.tc_user_name) + ", "
                + "u." + context.getString(R.string.tc_user_tel_no) + " AS " + context.getString(R.string.tc_user_tel_no)
                + " FROM " + a + " a LEFT JOIN " + u + " u ON u._id = a." + context.getString(R.string.tc_appointment_user_id)
                + " WHERE a." + context.getString(R.string.tc_appointment_state) + " = ?"
                + " ORDER BY a." + context.getString(R.string.tc_appointment_year)
                + ", a." + context.getString(R.string.tc_appointment_month)
                + ", a." + context.getString(R.string.tc_appointment_day)
                + ", a." + context.getString(R.string.tc_appointment_hour)
                + ", a." + context.getString(R.string.tc_appointment_minute);
        String[] args = {"" + context.getResources().getInteger(R.integer.APPOINTMENT_STATE_OK)};
        return db.rawQuery(sql, args);
    }

    /**
     * The appointment's start (the month is the zero-based Calendar month) at whole minutes.
     */
    public static Calendar appointmentTime(Context context, Cursor c) {
        Calendar cal = Calendar.getInstance();
        cal.set(c.getInt(c.getColumnIndex(context.getString(R.string.tc_appointment_year))),
                c.getInt(c.getColumnIndex(context.getString(R.string.tc_appointment_month))),
                c.getInt(c.getColumnIndex(context.getString(R.string.tc_appointment_day))),
                c.getInt(c.getColumnIndex(context.getString(R.string.tc_appointment_hour))),
                c.getInt(c.getColumnIndex(context.getString(R.string.tc_appointment_minute))), 0);
        // set keeps the milliseconds of the current moment, so they are zeroed here. Otherwise
        // each call would give a different timestamp, and SmsLogFormatter's text comparison of
        // reminder times would never match the recorded one.
        cal.set(Calendar.MILLISECOND, 0);
        return cal;
    }

    /**
     * The config row name under which the sent SMS reminder of an appointment is recorded; its
     * value is the reminder time the SMS was sent for.
     */
    public static String smsSentKey(Context context, long appointmentId) {
        // For example, appointment 42 gives the resource prefix followed by 42, so there is one
        // config row per appointment.
        return context.getString(R.string.app_cfg_param_sms_sent) + appointmentId;
    }

    /**
     * The earliest reminder time after now, or -1 when there is none.
     */
    private static long nextReminderTime(Context context, long now) {
        long next = -1;
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        Cursor c = queryReminders(context, dbHelper.getReadableDatabase());
        if (c.moveToFirst()) {
            do {
                long appTs = appointmentTime(context, c).getTimeInMillis();
                int[] codes = {c.getInt(c.getColumnIndex(context.getString(R.string.tc_reminder_mode))),
                        c.getInt(c.getColumnIndex(context.getString(R.string.tc_sms_reminder_mode)))};
                // Both the plain and the SMS code count here; a code that gives -1 has no
                // reminder.
                for (int code : codes) {
                    long t = ReminderDialogs.computeReminderTime(code, appTs);
                    // Only times strictly after now count, so a reminder at exactly now, already
                    // handled by onReceive, does not re-arm the alarm for itself.
                    if (t != -1 && t > now && (next == -1 || t < next)) next = t;
                }
            } while (c.moveToNext());
        }
        c.close();
        dbHelper.close();
        return next;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Without the extra, the window starts at the current time.
        long alarmTs = intent.getLongExtra(EXTRA_ALARM_TS, System.currentTimeMillis());
        // The alarm stands for its own time: what is due by then is shown even if the clock
        // reads a little less, and the next alarm is the one after it.
        long now = Math.max(System.currentTimeMillis(), alarmTs);
        ContentValues settings = SettingsStore.loadSettings(context);
        boolean useGsm = "Y".equals(settings.getAsString(context.getString(R.string.app_cfg_param_useGsm)));

        DatabaseHelper dbHelper = new DatabaseHelper(context);
        Cursor c = queryReminders(context, dbHelper.getReadableDatabase());
        if (c.moveToFirst()) {
            do {
                long id = c.getLong(c.getColumnIndex("_id"));
                Calendar appCal = appointmentTime(context, c);
                String customer = c.getString(c.getColumnIndex(context.getString(R.string.tc_user_surname)))
                        + " " + c.getString(c.getColumnIndex(context.getString(R.string.tc_user_name)));
                String when = TimeFormatter.formatDateTime(context, appCal);

                long t = ReminderDialogs.computeReminderTime(
                        c.getInt(c.getColumnIndex(context.getString(R.string.tc_reminder_mode))), appCal.getTimeInMillis());
                // A reminder is due when its time lies between the alarm time and now, both
                // included. For example, with an alarm set for 10:00 and delivered at 10:03,
                // reminders at 10:00 and 10:02 both fire, one at 9:59 does not, and the next alarm
                // is the first after 10:03.
                if (t != -1 && t >= alarmTs && t <= now) {
                    // The ids 2*id and 2*id+1 keep an appointment's two notifications apart;
                    // appointment 5, for example, uses 10 and 11. A repeat for the same
                    // appointment replaces its own notification.
                    notify(context, (int) (2 * id), customer, when);
                }

                t = ReminderDialogs.computeReminderTime(
                        c.getInt(c.getColumnIndex(context.getString(R.string.tc_sms_reminder_mode))), appCal.getTimeInMillis());
                if (t != -1 && t >= alarmTs && t <= now) {
                    notify(context, (int) (2 * id + 1), "SMS: " + customer, when);
                    String phone = c.getString(c.getColumnIndex(context.getString(R.string.tc_user_tel_no)));
                    // The notification above is posted whether or not an SMS goes out. The SMS
                    // also needs useGsm and a non-blank phone.
                    if (useGsm && phone != null && phone.trim().length() > 0) {
                        // The message is the prolog text, the formatted appointment time and the
                        // sign from the config, joined by spaces.
                        String text = context.getString(R.string.text_appointment_sms_prolog) + " " + when + " "
                                + settings.getAsString(context.getString(R.string.app_cfg_param_sms_sign));
                        SmsManager.getDefault().sendTextMessage(phone.trim(), null, text, null, null);
                        // The record is written once sendTextMessage returns; no sent or delivery
                        // intent confirms it.
                        recordSmsSent(context, dbHelper, id, t);
                    }
                }
            } while (c.moveToNext());
        }
        c.close();
        dbHelper.close();

        // Re-arms from now, not from the alarm time, so the reminders just handled fall before the
        // next search.
        setAlarm(context, now);
    }

    private static void notify(Context context, int notificationId, String title, String text) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder b;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel with an id that already exists makes no second channel, so doing
            // it before every notification keeps a single channel.
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.text_Remind), NotificationManager.IMPORTANCE_DEFAULT));
            b = new Notification.Builder(context, CHANNEL_ID);
        } else {
            b = new Notification.Builder(context);
        }
        // Auto-cancel removes the notification when the user taps it.
        b.setSmallIcon(R.drawable.bell).setContentTitle(title).setContentText(text).setAutoCancel(true);
        nm.notify(notificationId, b.build());
    }

    /**
     * Keeps in the config table that the SMS reminder of the appointment was sent for reminder
     * time t.
     */
    private static void recordSmsSent(Context context, DatabaseHelper dbHelper, long appointmentId, long t) {
        String tableName = context.getString(R.string.db_tbl_config);
        String key = smsSentKey(context, appointmentId);
        ContentValues itemValues = new ContentValues();
        itemValues.put(context.getString(R.string.tc_cfg_param_value), "" + t);
        String[] whereArgs = {key};
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Tries an update first. When no row has this key, the name is added and the row is
        // inserted, so each appointment keeps one row holding its latest sent time.
        if (db.update(tableName, itemValues, context.getString(R.string.tc_cfg_param_name) + " = ?", whereArgs) == 0) {
            itemValues.put(context.getString(R.string.tc_cfg_param_name), key);
            db.insert(tableName, null, itemValues);
        }
    }
}
