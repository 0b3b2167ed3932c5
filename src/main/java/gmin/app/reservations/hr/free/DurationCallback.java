/*
 * Stores the picked minutes in the form's duration field and puts the label on its duration
 * button. Returning true tells Handler the message has been handled.
 */
package gmin.app.reservations.hr.free;

import android.os.Handler;
import android.os.Message;

/**
 * Takes the duration picked in DurationDialog: arg1 is the duration in minutes, obj its label.
 */
class DurationCallback implements Handler.Callback {
  final AddAppointmentActivity activity;

  DurationCallback(final AddAppointmentActivity activity) {
    this.activity = activity;
  }

  @Override
  public boolean handleMessage(Message msg) {
    activity.duration = msg.arg1;
    activity.durationButton.setText((String) msg.obj);
    return true;
  }
}
