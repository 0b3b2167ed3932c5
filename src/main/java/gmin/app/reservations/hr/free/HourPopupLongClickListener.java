/*
 * Opens the hour popup for a long-pressed view.
 */
package gmin.app.reservations.hr.free;

import android.view.View;

class HourPopupLongClickListener implements View.OnLongClickListener {
  final CsAppMl21Activity activity;

  HourPopupLongClickListener(CsAppMl21Activity activity) {
    this.activity = activity;
  }

  @Override
  public boolean onLongClick(View v) {
    activity.showHourPopup(v);
    // Returning false leaves the event unconsumed, so a normal click can still follow.
    return false;
  }

}
