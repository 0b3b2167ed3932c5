/*
 * Forwards a tap on the service search screen's Search button to onSearchClick.
 */
package gmin.app.reservations.hr.free;

import android.view.View;

class ServiceSearchClickListener implements View.OnClickListener {
  final SearchServiceReservationActivity activity;

  ServiceSearchClickListener(SearchServiceReservationActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    activity.onSearchClick(v);
  }
}
