/*
 * Holds only the activity reference; the clicked view goes to showDatePicker, which does the work.
 */
package gmin.app.reservations.hr.free;

import android.view.View;

/**
 * Opens the date picker on the selected date.
 */
class DateButtonClickListener implements View.OnClickListener {
  final CsAppMl21Activity activity;

  DateButtonClickListener(CsAppMl21Activity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    activity.showDatePicker(v);
  }
}
