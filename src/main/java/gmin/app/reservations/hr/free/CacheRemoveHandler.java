/*
 * Handles a confirmation dialog result. If OK was chosen, it deletes the appointment of the
 * statically held selected view and then removes that view from the cache layout.
 */
package gmin.app.reservations.hr.free;

import android.os.Handler;
import android.os.Message;
import android.widget.LinearLayout;

class CacheRemoveHandler implements Handler.Callback {
  final CsAppMl21Activity activity;

  CacheRemoveHandler(final CsAppMl21Activity activity) {
    this.activity = activity;
  }

  @Override
  public boolean handleMessage(Message msg) {
    // Any other button leaves the appointment and the layout untouched.
    if (msg.arg1 == R.id.ok_btn) {
      activity.deleteAppointment(((AppointmentButton) CsAppMl21Activity.selectedView)
          .getAppointmentId());
      LinearLayout cacheLayout = (LinearLayout) activity
          .findViewById(R.id.cache_layout);
      cacheLayout.removeView(CsAppMl21Activity.selectedView);
    }
    // Returning false lets the Handler's own handleMessage run as well.
    return false;
  }
}
