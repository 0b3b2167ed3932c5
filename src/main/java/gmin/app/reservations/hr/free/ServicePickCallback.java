/*
 * Applies a servant chosen from the service list to the service search screen's button.
 */
package gmin.app.reservations.hr.free;

import android.content.ContentValues;
import android.os.Handler;
import android.os.Message;

/**
 * Puts the servant picked in the service list (its id in msg.arg1) on the service button.
 */
class ServicePickCallback implements Handler.Callback {
  final SearchServiceReservationActivity activity;

  ServicePickCallback(final SearchServiceReservationActivity activity) {
    this.activity = activity;
  }

  @Override
  public boolean handleMessage(Message msg) {
    // The id arrives as an int in arg1 and is widened back to a long for the lookup.
    long servantId = msg.arg1;
    ContentValues servant = DefaultServantStore.getServant(activity.getApplicationContext(), servantId);
    // The button is given the id, together with the stored const id and the stored name of that
    // servant row.
    activity.setServiceButton(servantId,
        servant.getAsInteger(activity.getString(R.string.tc_servant_const_id)),
        servant.getAsString(activity.getString(R.string.tc_servant_name)));
    return true;
  }
}
