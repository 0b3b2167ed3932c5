/*
 * Serves both as the button's click listener, which opens a list of names, and as that list's item
 * listener, which reports the choice.
 */
package gmin.app.reservations.hr.free;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.View;

/**
 * Lists the services by name; the picked servant's id is posted in arg1 to the activity's
 * menuCallback, which puts it on the service button.
 */
class ServiceSpinnerClickListener implements View.OnClickListener, DialogInterface.OnClickListener {
  final SearchServiceReservationActivity activity;
  private Long[] servantIds = new Long[0];

  ServiceSpinnerClickListener(SearchServiceReservationActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    IdNameMap servants = DefaultServantStore.loadServants(activity.getApplicationContext());
    // The ids come from the same map read as the names, so position which in the list maps to
    // servantIds[which]; the map's insertion order keeps keys and names aligned.
    servantIds = servants.keySet().toArray(new Long[servants.size()]);
    String[] names = servants.values().toArray(new String[servants.size()]);
    new AlertDialog.Builder(activity).setItems(names, this).show();
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    Message msg = new Message();
    msg.arg1 = servantIds[which].intValue();
    // The message is posted through a Handler, so menuCallback runs on a later turn of the looper,
    // not inside this dialog callback.
    new Handler(activity.menuCallback).sendMessage(msg);
  }
}
