/*
 * Exports the appointments whose start falls in a range to a UTF-8 text file. The start is
 * compared as one number that is built the same way in SQL and in timeKey. Each row is joined by
 * hand with its customer from a second database helper. The outcome comes back as text for
 * showResult to display.
 */
package gmin.app.reservations.hr.free.backup;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.widget.Toast;

import gmin.app.reservations.hr.free.DatabaseHelper;
import gmin.app.reservations.hr.free.R;
import gmin.app.reservations.hr.free.SettingsStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Calendar;
import java.util.Locale;

/**
 * Writes a day range's appointments to a text file in the backup folder setting (bcp_path), and
 * shows what was done.
 */
public class BackupNotifier {

	/** Year, month, day, hour and minute as one number, e.g. 2024-02-10 09:30 is 202401100930 (Calendar month). */
	private static long timeKey(Calendar c) {
		// Minutes, hours and days stay below 100, and the month below 12, so no field carries into
		// the next and the numbers order exactly as the times do.
		return c.get(Calendar.YEAR) * 100000000L + c.get(Calendar.MONTH) * 1000000L
				+ c.get(Calendar.DAY_OF_MONTH) * 10000L + c.get(Calendar.HOUR_OF_DAY) * 100L + c.get(Calendar.MINUTE);
	}
	
	private static String dateText(Calendar c) {
		// Adds 1 to the zero-based Calendar month, so March prints as 03.
		return String.format(Locale.US, "%04d-%02d-%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
	}
	
	/**
	 * Writes one line per appointment starting in [from, to): date, time, duration, customer,
	 * phone, title and note, ordered by start. fileFormat 1 is this plain text file, the only
	 * format there is. Returns the message to show: the count and the file's path, or why it
	 * failed.
	 */
	public static String createBackup(Activity activity, DatabaseHelper appointmentsDb, DatabaseHelper customersDb,
			long fileFormat, Calendar from, Calendar to) {
		
		ContentValues settings = SettingsStore.loadSettings(activity.getApplicationContext());
		File folder = new File(settings.getAsString(activity.getString(R.string.app_cfg_param_bcp_path)));
		// The file name comes from both range ends, for example
		// appointments_2024-03-01_2024-04-01.txt. A second backup of the same range truncates and
		// replaces that file.
		File file = new File(folder, "appointments_" + dateText(from) + "_" + dateText(to) + ".txt");
		
		String year = activity.getString(R.string.tc_appointment_year);
		String month = activity.getString(R.string.tc_appointment_month);
		String day = activity.getString(R.string.tc_appointment_day);
		String hour = activity.getString(R.string.tc_appointment_hour);
		String minute = activity.getString(R.string.tc_appointment_minute);
		
		String[] columns = new String[] { year, month, day, hour, minute,
				activity.getString(R.string.tc_appointment_duration), activity.getString(R.string.tc_appointment_user_id),
				activity.getString(R.string.tc_appointment_title), activity.getString(R.string.tc_appointment_note) };
		
		// The start as one number compares with the range's ends; CAST keeps the text arguments
		// from comparing as text.
		String startKey = "(" + year + "*100000000 + " + month + "*1000000 + " + day + "*10000 + " + hour + "*100 + " + minute + ")";
		String selection = startKey + " >= CAST(? AS INTEGER) AND " + startKey + " < CAST(? AS INTEGER)";
		// The arguments use timeKey, so both sides share the zero-based month. A range from
		// 2024-03-01 00:00 to 2024-04-01 00:00 selects keys from 202402010000 up to, but not
		// including, 202403010000.
		String[] selectionArgs = new String[] { "" + timeKey(from), "" + timeKey(to) };
		
		int count = 0;
		Writer out = null;
		Cursor c = null;
		try {
			// When the folder cannot be made, opening the stream fails with an IOException, which
			// becomes the returned message.
			folder.mkdirs();
			out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
			out.write("Appointments " + dateText(from) + " - " + dateText(to) + "\n");
			
			c = appointmentsDb.getReadableDatabase().query(activity.getString(R.string.db_tbl_appointment), columns,
					selection, selectionArgs, null, null, year + "," + month + "," + day + "," + hour + "," + minute, null);
			
			if (c.moveToFirst()) {
				do {
					String customer = "";
					String phone = "";
					// Does one lookup per appointment by its user id, which is column 6 of the
					// query. When no customer matches, name and phone stay empty.
					Cursor cu = customersDb.getReadableDatabase().query(activity.getString(R.string.db_tbl_user),
							new String[] { activity.getString(R.string.tc_user_surname), activity.getString(R.string.tc_user_name),
									activity.getString(R.string.tc_user_tel_no) },
							"_id = ?", new String[] { "" + c.getLong(6) }, null, null, null, null);
					if (cu.moveToFirst()) {
						customer = cu.getString(0) + " " + cu.getString(1);
						phone = cu.getString(2);
					}
					cu.close();
					
					// One line per appointment, so line breaks in the note become spaces.
					String note = c.getString(8) == null ? "" : c.getString(8).replace('\n', ' ');
					// Fields are tab-separated. The month again gets 1 added so it prints as a
					// calendar month, and column 5 is printed as the duration in minutes.
					out.write(String.format(Locale.US, "%04d-%02d-%02d\t%02d:%02d\t%d min\t%s\t%s\t%s\t%s\n",
							c.getInt(0), c.getInt(1) + 1, c.getInt(2), c.getInt(3), c.getInt(4), c.getInt(5),
							customer, phone, c.getString(7), note));
					count++;
				} while (c.moveToNext());
			}
		} catch (IOException e) {
			// Returning here still runs finally, which closes the cursor and the writer.
			return "Backup failed: " + e.getMessage();
		} finally {
			if (c != null)
				c.close();
			if (out != null) {
				try {
					// Closing the writer flushes its buffered text to the file.
					out.close();
				} catch (IOException e) {
				}
			}
		}
		
		// This is reached only without an IOException; count is the number of lines written after
		// the header.
		return count + " appointments saved to " + file.getPath();
	}
	
	/** Shows the message of createBackup; longDisplay keeps it on screen longer. */
	public static void showResult(Context context, boolean longDisplay, String text) {
		Toast.makeText(context, text, longDisplay ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}
}
