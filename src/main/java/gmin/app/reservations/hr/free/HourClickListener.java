/*
 * Forwards every tap on an hour view to the activity's onHourSelected, passing the tapped view
 * along unchanged.
 */
package gmin.app.reservations.hr.free;

import android.view.View;

/**
 * Passes every click to the activity's shared view click handler.
 */
class HourClickListener implements View.OnClickListener {
  final CsAppMl21Activity activity;

  HourClickListener(CsAppMl21Activity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    activity.onHourSelected(v);
  }
}
