package gmin.app.reservations.hr.free;

import android.view.View;

class ActivityActionClickListener2 implements View.OnClickListener {
  final CsAppMl21Activity activity;

  ActivityActionClickListener2(CsAppMl21Activity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    activity.onDateArrowClick(v);
  }
}
