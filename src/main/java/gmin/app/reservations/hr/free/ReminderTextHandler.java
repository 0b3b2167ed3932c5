/*
 * Applies a reminder choice from a message: arg1 becomes the activity's reminder mode, and obj, a
 * String, becomes the reminder button's text.
 */
package gmin.app.reservations.hr.free;

import android.os.Handler;
import android.os.Message;
import android.widget.Button;

class ReminderTextHandler implements Handler.Callback {
  final AddAppointmentActivity activity;

  ReminderTextHandler(final AddAppointmentActivity activity) {
    this.activity = activity;
  }

  @Override
  public boolean handleMessage(Message msg) {
    // A null obj leaves both the mode and the button unchanged.
    if (msg.obj != null) {
      activity.reminderMode = msg.arg1;
      Button b = (Button) activity.findViewById(R.id.rsv_rmdmins_btn);
      b.setText((String) msg.obj);
    }
    return true;
  }
}
