/*
 * Bridges the range menu to the date picker on the service search screen.
 */
package gmin.app.reservations.hr.free;

import android.os.Handler;
import android.os.Message;
import android.widget.Button;

/**
 * Takes the range menu choice (srch_opt_from or srch_opt_to in msg.arg1) and opens the date
 * picker on that end of the range.
 */
class SearchServiceOptionsCallback implements Handler.Callback {
  final SearchServiceReservationActivity activity;

  SearchServiceOptionsCallback(final SearchServiceReservationActivity activity) {
    this.activity = activity;
  }

  @Override
  public boolean handleMessage(Message msg) {
    // The static option must be stored before onDateClick, since the date listener reads it to
    // choose which end to set.
    SearchServiceReservationActivity.selectedDateOption = msg.arg1;
    activity.onDateClick((Button) activity.findViewById(R.id.menu_btn));
    return true;
  }
}
