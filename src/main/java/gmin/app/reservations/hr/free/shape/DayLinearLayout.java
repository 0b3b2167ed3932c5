/*
 * Layout for one day column that keeps its date, the height of the last touch and a single marked
 * flag.
 */
package gmin.app.reservations.hr.free.shape;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * Column of one day. month is zero-based, as in Calendar.MONTH. touchY is the y of the last press.
 * mark/select and isMarked/isSelected are one state: the day last touched or picked.
 */
public class DayLinearLayout extends LinearLayout {
	public int year;
	public int month;
	public int day;
	public float touchY;

	/**
	 * Set once at construction from workingDay; no method changes it.
	 */
	private boolean active;
	private boolean marked;

	public DayLinearLayout(Context context, int year, int month, int day,
			boolean workingDay) {
		super(context);
		this.year = year;
		this.month = month;
		this.day = day;
		this.active = workingDay;
	}

	public void mark() {
		marked = true;
	}

	public void unmark() {
		marked = false;
	}

	public boolean isMarked() {
		return marked;
	}

	public void select() {
		mark();
	}

	public void deselect() {
		unmark();
	}

	/**
	 * Returns the marked flag rather than the View's own selected state, so setSelected called on
	 * the view does not show here.
	 */
	@Override
	public boolean isSelected() {
		return marked;
	}

	public boolean isActive() {
		return active;
	}
}
