/*
 * On OK, deletes the appointment behind the static selected view and rebuilds the hour view for
 * the selected date; other buttons are ignored.
 */
package gmin.app.reservations.hr.free;

import android.os.Handler;
import android.os.Message;

class OkResultHandler implements Handler.Callback {
  final CsAppMl21Activity activity;

  OkResultHandler(final CsAppMl21Activity activity) {
    this.activity = activity;
  }

  @Override
  public boolean handleMessage(Message msg) {
    if (msg.arg1 == R.id.ok_btn) {
      activity.deleteAppointment(((AppointmentButton) CsAppMl21Activity.selectedView)
          .getAppointmentId());
      activity.buildHours(activity.selectedYear, activity.selectedMonth, activity.selectedDay);
    }
    // Returning false lets the Handler's own handleMessage also run.
    return false;
  }
}
