package gmin.app.reservations.hr.free;

import android.view.View;

class ServiceAppointmentLongClickListener implements View.OnLongClickListener {
  final SearchServiceReservationActivity activity;

  ServiceAppointmentLongClickListener(SearchServiceReservationActivity activity) {
    this.activity = activity;
  }

  @Override
  public boolean onLongClick(View v) {
    // Not consumed, so lifting the finger still counts as a tap on the row.
    return false;
  }
}
