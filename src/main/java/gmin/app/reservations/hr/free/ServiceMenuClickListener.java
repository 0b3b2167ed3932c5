/*
 * Forwards a tap on the service search screen's menu button to onCreateOptionsMenu, with no Menu
 * object.
 */
package gmin.app.reservations.hr.free;

import android.view.View;

/**
 * Opens the date range menu, which onCreateOptionsMenu shows itself (there is no menu key).
 */
class ServiceMenuClickListener implements View.OnClickListener {
  final SearchServiceReservationActivity activity;

  ServiceMenuClickListener(SearchServiceReservationActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    activity.onCreateOptionsMenu(null);
  }
}
