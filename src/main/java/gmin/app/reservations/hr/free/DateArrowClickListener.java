/*
 * Passes the clicked view to the activity's onDateArrowClick, so one instance can serve several
 * arrow buttons.
 */
package gmin.app.reservations.hr.free;

import android.view.View;

class DateArrowClickListener implements View.OnClickListener {
  final CsAppMl21Activity activity;

  DateArrowClickListener(CsAppMl21Activity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    activity.onDateArrowClick(v);
  }
}
