/*
 * Passes a click in the hour popup to the activity's hour menu handling, then dismisses the popup
 * dialog.
 */
package gmin.app.reservations.hr.free;

import android.app.Dialog;
import android.view.View;

class HourPopupClickListener implements View.OnClickListener {
  final CsAppMl21Activity activity;
  private final Dialog dialog;

  HourPopupClickListener(CsAppMl21Activity activity, final Dialog dialog) {
    this.activity = activity;
    this.dialog = dialog;
  }

  @Override
  public void onClick(View v) {
    activity.onHourMenuClick(v);
    dialog.dismiss();
  }
}
