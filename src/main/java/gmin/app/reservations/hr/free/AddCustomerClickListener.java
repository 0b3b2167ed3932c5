package gmin.app.reservations.hr.free;

import android.view.View;

class AddCustomerClickListener implements View.OnClickListener {
  final AddAppointmentActivity activity;

  AddCustomerClickListener(AddAppointmentActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    activity.handleClick(v);
  }
}
