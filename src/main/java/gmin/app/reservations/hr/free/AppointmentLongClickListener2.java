package gmin.app.reservations.hr.free;

import android.view.View;

class AppointmentLongClickListener2 implements View.OnLongClickListener {
  final SearchReservationActivity activity;

  AppointmentLongClickListener2(SearchReservationActivity activity) {
    this.activity = activity;
  }

  @Override
  public boolean onLongClick(View v) {
    // Not consumed, so lifting the finger still counts as a tap on the row.
    return false;
  }
}
