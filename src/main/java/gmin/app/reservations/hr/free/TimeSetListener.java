/*
 * Records the picked time in the activity's static pickerHour and pickerMinute fields, with
 * hourOfDay in 24-hour form, and rebuilds no view.
 */
package gmin.app.reservations.hr.free;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

class TimeSetListener implements TimePickerDialog.OnTimeSetListener {
  final CsAppMl21Activity activity;

  TimeSetListener(final CsAppMl21Activity activity) {
    this.activity = activity;
  }

  @Override
  public void onTimeSet(final TimePicker aView, final int hourOfDay,
      final int minute) {
    CsAppMl21Activity.pickerHour = hourOfDay;
    CsAppMl21Activity.pickerMinute = minute;
  }
}
