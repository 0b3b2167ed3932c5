/*
 * Writes the date chosen in the picker into the service search screen's static range, choosing the
 * end by the option last picked from the menu.
 */
package gmin.app.reservations.hr.free;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

/**
 * Sets the range end chosen in the range menu: fromDate for srch_opt_from, toDate otherwise, as
 * onDateClick opened the picker.
 */
class SearchServiceDateListener implements DatePickerDialog.OnDateSetListener {
  final SearchServiceReservationActivity activity;

  SearchServiceDateListener(final SearchServiceReservationActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onDateSet(DatePicker view, int year, int monthOfYear,
      int dayOfMonth) {
    // Zero-based month, as delivered by DatePicker and as the search query expects.
    if (SearchServiceReservationActivity.selectedDateOption == R.id.srch_opt_from) {
      SearchServiceReservationActivity.fromDate.set(year, monthOfYear, dayOfMonth);
    } else {
      SearchServiceReservationActivity.toDate.set(year, monthOfYear, dayOfMonth);
    }
  }
}
