/*
 * Button for one time row of the hours column, keeping the hour and minute it stands for.
 */
package gmin.app.reservations.hr.free.shape;

import android.content.Context;
import android.widget.Button;

/**
 * One row of the hours column: the time it stands for and whether it is the selected row.
 */
public class HourButton extends Button {
	public int hour;
	public int minute;
	/**
	 * A plain field, kept apart from the View's own selected state.
	 */
	public boolean selected;

	public HourButton(Context context, int hour, int minute) {
		super(context);
		this.hour = hour;
		this.minute = minute;
	}
}
