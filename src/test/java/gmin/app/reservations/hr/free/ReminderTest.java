/*
 * Tests of ReminderService, driven through its "ST" and "RM" actions and checked with
 * Robolectric's shadows of AlarmManager, NotificationManager and SmsManager. setUp turns GSM on,
 * sets an SMS signature and adds two customers. appointment() adds a row and then writes its
 * reminder mode and SMS reminder mode straight into the table. The tests expect at most one alarm,
 * set at the next due reminder. When it fires, they expect notifications and a text for each due
 * reminder, and the alarm moved on to the next one.
 */
package gmin.app.reservations.hr.free;

import static gmin.app.reservations.hr.free.AppFixture.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import gmin.app.reservations.hr.free.rmd.ReminderService;

import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSmsManager;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

	private long doe;
	private long roe;

	@Before
	public void setUp() throws Exception {
		startApp();
		setConfig(s(R.string.app_cfg_param_useGsm), "Y");
		setConfig(s(R.string.app_cfg_param_sms_sign), "Salon Ana");
		doe = addCustomer("Doe", "Jane", "0911234", "j@x", servant(2));
		roe = addCustomer("Roe", "Rick", "0917777", "r@x", servant(3));
	}

	/** Today + days at hour:minute, whole minute. */
	private static Calendar at(int days, int hour, int minute) {
		// The seconds and milliseconds are zeroed, so the result can be compared exactly with
		// alarm trigger times.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, days);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	private static long appointment(long user, int days, int hour, int rmd, int sms, int state) {
		Calendar c = at(days, hour, 0);
		// Each appointment lasts 30 minutes on the hour. The reminder modes are written in a
		// second step, after the row exists, using the id that was returned.
		long id = addAppointment(user, servant(2), c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), hour, 0, 30, state);
		ContentValues cv = new ContentValues();
		cv.put(s(R.string.tc_reminder_mode), rmd);
		cv.put(s(R.string.tc_sms_reminder_mode), sms);
		db().getWritableDatabase().update(s(R.string.db_tbl_appointment), cv, "_id = ?", new String[] { "" + id });
		return id;
	}

	private static ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) context().getSystemService(Context.ALARM_SERVICE));
	}

	private static long nextAlarm() {
		// Asserting exactly one scheduled alarm makes a service that adds alarms instead of
		// replacing them fail.
		assertEquals(1, alarms().getScheduledAlarms().size());
		return alarms().peekNextScheduledAlarm().triggerAtTime;
	}

	/** The alarm goes off: AlarmManager sends its PendingIntent. */
	private static void fire() throws Exception {
		// getNextScheduledAlarm removes the alarm from the shadow's list. A later nextAlarm()
		// therefore sees only an alarm set anew while it ran.
		alarms().getNextScheduledAlarm().operation.send();
		idle();
	}

	private static List<Notification> notifications() {
		return shadowOf((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	private static String shown(Notification n) {
		return n.extras.getCharSequence(Notification.EXTRA_TITLE) + " / " + n.extras.getCharSequence(Notification.EXTRA_TEXT);
	}

	private static int ok() {
		return i(R.integer.APPOINTMENT_STATE_OK);
	}

	@Test
	public void stSetsOneAlarmAtNextReminderAndRmCancelsIt() {
		ReminderService.dispatchAction(context(), "ST", "");
		// With no appointments, "ST" sets no alarm.
		assertTrue(alarms().getScheduledAlarms().isEmpty());

		appointment(doe, 3, 10, 2, -1, ok());
		appointment(doe, 2, 10, -1, 7, ok());
		// This row is in cache and the next one is in the past: neither may change the single
		// alarm, which is expected at the earliest due reminder of the others.
		appointment(roe, 1, 10, 6, -1, i(R.integer.APPOINTMENT_STATE_IN_CACHE));
		appointment(roe, -1, 10, 1, 1, ok());
		ReminderService.dispatchAction(context(), "ST", "");
		assertEquals(at(1, 8, 0).getTimeInMillis(), nextAlarm());

		ReminderService.dispatchAction(context(), "RM", "");
		assertTrue(alarms().getScheduledAlarms().isEmpty());
	}

	@Test
	public void alarmNotifiesDueRemindersSendsSmsAndSetsNextAlarm() throws Exception {
		appointment(doe, 2, 10, 4, 4, ok());
		appointment(roe, 3, 10, 2, -1, ok());
		ReminderService.dispatchAction(context(), "ST", "");
		assertEquals(at(2, 9, 0).getTimeInMillis(), nextAlarm());

		fire();
		// Notifications and SMS show the appointment time formatted by TimeFormatter, not the time
		// of the reminder.
		String when = TimeFormatter.formatDateTime(context(), at(2, 10, 0));
		assertEquals(2, notifications().size());
		assertEquals("Doe Jane / " + when, shown(notifications().get(0)));
		// A due SMS reminder also gets its own notification, with "SMS: " before the customer
		// name.
		assertEquals("SMS: Doe Jane / " + when, shown(notifications().get(1)));
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("0911234", sms.getDestinationAddress());
		// The SMS text is the prolog string, the appointment time and the signature, each
		// separated by one space.
		assertEquals(s(R.string.text_appointment_sms_prolog) + " " + when + " Salon Ana", sms.getText());
		// Once the first customer's reminders are done, the alarm moves on to the other customer's
		// reminder.
		assertEquals(at(3, 9, 45).getTimeInMillis(), nextAlarm());
	}

	@Test
	public void smsReminderSentOnlyWhenPhoneSettingIsY() throws Exception {
		setConfig(s(R.string.app_cfg_param_useGsm), "N");
		appointment(doe, 2, 10, -1, 4, ok());
		ReminderService.dispatchAction(context(), "ST", "");
		fire();
		// With GSM off, the SMS reminder still produces one notification, but no text is sent.
		assertEquals(1, notifications().size());
		assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
	}

	/** "id:icons" of each appointment button, in the order of the screen. */
	private static String icons(View v) {
		// Returns at once for an appointment button, so its own children are never visited. The
		// icons that follow it in layout order are then appended after its " id:".
		if (v instanceof AppointmentButton) return " " + ((AppointmentButton) v).getAppointmentId() + ":";
		if (v instanceof ImageView && ((ImageView) v).getDrawable() != null) {
			int res = shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
			// The resource id comes from the shadow, so only drawables created from a resource are
			// recognised; any other image adds nothing.
			return res == R.drawable.bell ? "bell" : res == R.drawable.auto_sms_gray ? "sms" : "";
		}
		StringBuilder sb = new StringBuilder();
		if (v instanceof ViewGroup)
			for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++)
				sb.append(icons(((ViewGroup) v).getChildAt(k)));
		return sb.toString();
	}

	@Test
	public void screenShowsBellAndSmsIconsAndItsStartSetsTheAlarm() {
		long bell = appointment(doe, 1, 10, 2, -1, ok());
		long sms = appointment(doe, 1, 12, -1, 3, ok());
		long none = appointment(roe, 1, 14, -1, -1, ok());
		// No "ST" is dispatched in this test: starting the screen alone is expected to schedule
		// the alarm.
		CsAppMl21Activity main = Robolectric.buildActivity(CsAppMl21Activity.class, new Intent(context(), CsAppMl21Activity.class)).setup().get();
		idle();
		assertEquals(" " + bell + ":bell " + sms + ":sms " + none + ":", icons(main.findViewById(R.id.days_container)));
		assertEquals(at(1, 9, 45).getTimeInMillis(), nextAlarm());
	}

	@Test
	public void smsLogListsSmsRemindersSentOrPending() throws Exception {
		appointment(doe, 2, 10, -1, 4, ok());
		appointment(roe, 3, 10, -1, 2, ok());
		appointment(roe, 4, 10, 2, -1, ok());
		ReminderService.dispatchAction(context(), "ST", "");
		fire();

		AppConfigActivity cfg = Robolectric.buildActivity(AppConfigActivity.class).setup().get();
		cfg.findViewById(R.id.cfg_sms_log_btn).performClick();
		LogViewActivity log = nextStarted(cfg, LogViewActivity.class);
		// The SMS log lists only SMS reminders, by the time each reminder is due: one marked sent
		// after the alarm fired, the other pending. The bell-only appointment is not listed.
		// Fields are separated by two spaces and each line ends with a newline.
		assertEquals(TimeFormatter.formatDateTime(context(), at(2, 9, 0)) + "  Doe Jane  0911234  sent\n"
				+ TimeFormatter.formatDateTime(context(), at(3, 9, 45)) + "  Roe Rick  0917777  pending\n",
				((TextView) log.findViewById(R.id.textView)).getText().toString());
	}
}
