/*
 * Stores a picked date on the activity, rebuilds the hour view for that date and refreshes the
 * date button.
 */
package gmin.app.reservations.hr.free;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

class DateSetListener implements DatePickerDialog.OnDateSetListener {
  final CsAppMl21Activity activity;

  DateSetListener(final CsAppMl21Activity activity) {
    this.activity = activity;
  }

  @Override
  public void onDateSet(DatePicker view, int year, int monthOfYear,
      int dayOfMonth) {
    // Years outside 1971 to 2100 are ignored, so the previous selection and view stay. monthOfYear
    // is zero-based, as Calendar months are.
    if (year >= 1971 && year <= 2100) {
      activity.selectedYear = year;
      activity.selectedMonth = monthOfYear;
      activity.selectedDay = dayOfMonth;
      activity.buildHours(activity.selectedYear, activity.selectedMonth, activity.selectedDay);
      activity.updateDateButton();
    }
  }
}
