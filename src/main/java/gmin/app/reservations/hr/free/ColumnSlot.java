/*
 * A plain mutable holder with no behaviour; layout code fills and reads its public fields
 * directly, and usedSubcolumns stays null until something assigns it.
 */
package gmin.app.reservations.hr.free;

import java.util.ArrayList;

/**
 * One hour row of a day while CalendarLayoutBuilder places appointments: how many appointments
 * cover it, how many sub-columns it spans and which sub-column indexes are taken.
 */
public class ColumnSlot {
    public int appointmentCount;
    public int subcolumnCount;
    public int spare;
    public ArrayList<Integer> usedSubcolumns;
}
