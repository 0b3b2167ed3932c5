package gmin.app.reservations.hr.free;

import android.view.View;

class CancelClickListener3 implements View.OnClickListener {
  final AddAppointmentActivity activity;

  CancelClickListener3(AddAppointmentActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    activity.handleClick(v);
  }
}
