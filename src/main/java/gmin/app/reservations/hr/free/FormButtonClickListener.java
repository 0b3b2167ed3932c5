/*
 * Passes every click, with the clicked view, to handleClick, so one instance can serve several
 * form buttons that are told apart there.
 */
package gmin.app.reservations.hr.free;

import android.view.View;

class FormButtonClickListener implements View.OnClickListener {
  final AddAppointmentActivity activity;

  FormButtonClickListener(AddAppointmentActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    activity.handleClick(v);
  }
}
