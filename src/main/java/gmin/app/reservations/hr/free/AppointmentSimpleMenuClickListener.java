/*
 * Forwards a click to the activity, which shows the appointment popup menu anchored to the clicked
 * view.
 */
package gmin.app.reservations.hr.free;

import android.view.View;

class AppointmentSimpleMenuClickListener implements View.OnClickListener {
  final CsAppMl21Activity activity;

  AppointmentSimpleMenuClickListener(CsAppMl21Activity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    activity.showAppointmentSimpleMenuPopup(v);
  }
}
