/*
 * Opens the reminder picker dialog from the form's reminder button.
 */
package gmin.app.reservations.hr.free;

import android.view.View;

/**
 * Opens the reminder choice; the chosen code goes to the form's reminderCallback.
 */
class ReminderClickListener implements View.OnClickListener {
  /**
   * The option buttons of rmd_select_dialog, as ReminderDialogs.buttonIdToReminderCode names them;
   * rmd_no, which it leaves unmapped, gives none (-1).
   */
  static final int[] BUTTON_IDS = {R.id.rmd_no, R.id.rmd_5m, R.id.rmd_15m, R.id.rmd_30m, R.id.rmd_1h,
      R.id.rmd_2h, R.id.rmd_4h, R.id.rmd_1d8, R.id.rmd_1d11, R.id.rmd_1d16, R.id.rmd_1d19};

  final AddAppointmentActivity activity;

  ReminderClickListener(AddAppointmentActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    // The answer goes to the activity's reminderCallback, so that field must be set before the
    // button can be tapped. The dialog's caption comes from text_Remind.
    ReminderDialogs.showReminderDialog(v, activity.getString(R.string.text_Remind),
        R.layout.rmd_select_dialog, BUTTON_IDS, activity.reminderCallback);
  }
}
