/*
 * Receives the SMS reminder choice from the reminder dialog and applies it to the appointment
 * form.
 */
package gmin.app.reservations.hr.free;

import android.os.Handler;
import android.os.Message;
import android.widget.Button;

/**
 * Takes the SMS reminder picked in the reminder dialog: arg1 is the reminder code, obj its label.
 */
class SmsReminderCallback implements Handler.Callback {
  final AddAppointmentActivity activity;

  SmsReminderCallback(final AddAppointmentActivity activity) {
    this.activity = activity;
  }

  @Override
  public boolean handleMessage(Message msg) {
    // A message without a label changes nothing, so the stored code and the button text always
    // come from the same choice.
    if (msg.obj != null) {
      activity.smsReminderMode = msg.arg1;
      Button b = (Button) activity.findViewById(R.id.rsv_sms_rmdmins_btn);
      b.setText((String) msg.obj);
    }
    return true;
  }
}
