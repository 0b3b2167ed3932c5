/*
 * On a long press, shows the appointment cache popup menu for the pressed view.
 */
package gmin.app.reservations.hr.free;

import android.view.View;

class CacheMenuLongClickListener implements View.OnLongClickListener {
  final CsAppMl21Activity activity;

  CacheMenuLongClickListener(final CsAppMl21Activity activity) {
    this.activity = activity;
  }

  @Override
  public boolean onLongClick(View v) {
    activity.showAppointmentCacheSimpleMenuPopup(v);
    // Returning true consumes the long press, so no ordinary click follows it.
    return true;
  }
}
