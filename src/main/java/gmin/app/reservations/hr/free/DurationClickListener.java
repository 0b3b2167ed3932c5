/*
 * Opens DurationDialog on the clicked view in MODE_DURATION. The result reaches the form only
 * through activity.durationCallback, which must already be set when the click comes.
 */
package gmin.app.reservations.hr.free;

import android.view.View;

/**
 * Opens the duration picker; the chosen duration goes to the form's durationCallback.
 */
class DurationClickListener implements View.OnClickListener {
  final AddAppointmentActivity activity;

  DurationClickListener(AddAppointmentActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    DurationDialog.showDurationDialog(v, DurationDialog.MODE_DURATION, activity.durationCallback);
  }
}
