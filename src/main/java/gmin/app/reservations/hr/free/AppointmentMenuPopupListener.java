/*
 * Handles a click inside an appointment menu dialog: the activity acts on the clicked view first,
 * and then the dialog closes.
 */
package gmin.app.reservations.hr.free;

import android.app.Dialog;
import android.view.View;

class AppointmentMenuPopupListener implements View.OnClickListener {
  final CsAppMl21Activity activity;
  private final Dialog dialog;

  AppointmentMenuPopupListener(CsAppMl21Activity activity, final Dialog dialog) {
    this.activity = activity;
    this.dialog = dialog;
  }

  @Override
  public void onClick(View v) {
    activity.onAppointmentMenuClick(v);
    dialog.dismiss();
  }
}
