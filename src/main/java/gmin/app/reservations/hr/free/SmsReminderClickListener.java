/*
 * Opens the SMS reminder dialog from the appointment form and routes the picked choice to the
 * form's SmsReminderCallback.
 */
package gmin.app.reservations.hr.free;

import android.view.View;

/**
 * The SMS-reminder button: opens the reminder choice; the chosen code goes to the form's
 * smsReminderCallback.
 */
class SmsReminderClickListener implements View.OnClickListener {
  final AddAppointmentActivity activity;

  SmsReminderClickListener(AddAppointmentActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    // Uses the same button ids as the plain reminder, so both dialogs offer the same codes; only
    // the title differs.
    ReminderDialogs.showReminderDialog(v, "SMS " + activity.getString(R.string.text_Remind),
        R.layout.rmd_select_dialog, ReminderClickListener.BUTTON_IDS, activity.smsReminderCallback);
  }
}
