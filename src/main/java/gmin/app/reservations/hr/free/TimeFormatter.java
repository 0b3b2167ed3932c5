/*
 * Formats times and date-times for display. The 24 or 12 hour pattern is chosen from the system
 * setting on each call, so a change of that setting shows on the next format.
 */
package gmin.app.reservations.hr.free;

import android.content.Context;
import android.text.format.DateFormat;

import java.util.Calendar;

/**
 * Time and date texts in the user's 12 or 24 hour setting.
 */
public class TimeFormatter {

    public static boolean isTwentyFourHour(final Context context) {
        return DateFormat.is24HourFormat(context);
    }

    /**
     * "14:05" in 24 hour mode, "2:05 PM" in 12 hour mode.
     */
    public static String formatTime(final Context context, int hour, int minute) {
        // Only hour and minute are set; the date stays today's, which the patterns never print.
        // "H" and "h" give no leading zero, so 9:05 becomes "9:05" or "9:05 AM".
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        return DateFormat.format(isTwentyFourHour(context) ? "H:mm" : "h:mm a", c).toString();
    }

    /**
     * The date in the user's short date format followed by the time from formatTime.
     */
    public static String formatDateTime(final Context context, Calendar calendar) {
        return DateFormat.getDateFormat(context).format(calendar.getTime()) + " "
                + formatTime(context, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
    }
}
