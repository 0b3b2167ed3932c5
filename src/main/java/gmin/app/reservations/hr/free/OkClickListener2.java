package gmin.app.reservations.hr.free;

import android.view.View;

class OkClickListener2 implements View.OnClickListener {
  final AddAppointmentActivity activity;

  OkClickListener2(AddAppointmentActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    activity.handleClick(v);
  }
}
