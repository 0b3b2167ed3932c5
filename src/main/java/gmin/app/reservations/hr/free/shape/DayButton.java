/*
 * Header button for a day column, holding its date and whether that day is a working day.
 */
package gmin.app.reservations.hr.free.shape;

import android.content.Context;
import android.widget.Button;

/**
 * Header button of one day column. month is zero-based, as in Calendar.MONTH; dayOfWeek is a
 * Calendar.DAY_OF_WEEK value. Only working days are active.
 */
public class DayButton extends Button {
	public int year;
	public int month;
	public int day;
	public int dayOfWeek;
	public boolean workingDay;
	public boolean active;

	public DayButton(Context context, int year, int month, int day,
			int dayOfWeek, boolean workingDay) {
		super(context);
		this.year = year;
		this.month = month;
		this.day = day;
		this.dayOfWeek = dayOfWeek;
		this.workingDay = workingDay;
		// active starts equal to workingDay but is a separate public field, so it can change later
		// without touching workingDay.
		this.active = workingDay;
	}
}
