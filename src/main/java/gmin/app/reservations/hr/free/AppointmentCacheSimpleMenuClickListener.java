/*
 * Forwards a click to the activity, which opens the appointment cache popup menu anchored to the
 * clicked view.
 */
package gmin.app.reservations.hr.free;

import android.view.View;

class AppointmentCacheSimpleMenuClickListener implements View.OnClickListener {
  final CsAppMl21Activity activity;

  AppointmentCacheSimpleMenuClickListener(CsAppMl21Activity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    activity.showAppointmentCacheSimpleMenuPopup(v);
  }
}
