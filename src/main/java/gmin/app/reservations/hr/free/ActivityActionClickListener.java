package gmin.app.reservations.hr.free;

import android.view.View;

class ActivityActionClickListener implements View.OnClickListener {
  final CsAppMl21Activity activity;

  ActivityActionClickListener(CsAppMl21Activity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    activity.onDateArrowClick(v);
  }
}
