/*
 * Holds one appointment's place in a day grid as plain public fields, with no view attached. row
 * is the first row it covers and rowCount how many rows it spans, so it ends just before row +
 * rowCount.
 */
package gmin.app.reservations.hr.free.shape;

/**
 * One appointment placed in a day's grid without views: the day (as a timestamp), its label,
 * sub-column, first row, service const id and the number of rows it spans.
 */
public class AppointmentSlot {
	public long dayTimeMillis;
	public String label;
	public int subcolumn;
	public int row;
	public int servantConstId;
	public int rowCount;

	public AppointmentSlot(long dayTimeMillis, String label, int subcolumn,
			int row, int servantConstId, int rowCount) {
		this.dayTimeMillis = dayTimeMillis;
		this.label = label;
		this.subcolumn = subcolumn;
		this.row = row;
		this.servantConstId = servantConstId;
		this.rowCount = rowCount;
	}
}
