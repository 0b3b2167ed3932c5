/*
 * Opens the activity's options menu from a tap by calling onCreateOptionsMenu directly, with no
 * Menu object.
 */
package gmin.app.reservations.hr.free;

import android.view.View;

/**
 * Opens the options menu, which onCreateOptionsMenu shows itself (there is no menu key).
 */
class HourSpareClickListener implements View.OnClickListener {
  final CsAppMl21Activity activity;

  HourSpareClickListener(CsAppMl21Activity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    activity.onCreateOptionsMenu(null);
  }
}
