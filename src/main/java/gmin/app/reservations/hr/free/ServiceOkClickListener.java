/*
 * Forwards a tap on the service search screen's OK button to onOkClick.
 */
package gmin.app.reservations.hr.free;

import android.view.View;

class ServiceOkClickListener implements View.OnClickListener {
  final SearchServiceReservationActivity activity;

  ServiceOkClickListener(SearchServiceReservationActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    activity.onOkClick(v);
  }
}
