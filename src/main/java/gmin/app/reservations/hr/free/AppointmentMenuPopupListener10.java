package gmin.app.reservations.hr.free;

import android.app.Dialog;
import android.view.View;

/**
 * Hands the tapped view to the activity's appointment menu handler, then closes the popup.
 */
class AppointmentMenuPopupListener10 implements View.OnClickListener {
  final CsAppMl21Activity activity;
  private final Dialog dialog;

  AppointmentMenuPopupListener10(CsAppMl21Activity activity, final Dialog dialog) {
    this.activity = activity;
    this.dialog = dialog;
  }

  @Override
  public void onClick(View v) {
    activity.appointmentMenuPopupListenner(v);
    dialog.dismiss();
  }
}
