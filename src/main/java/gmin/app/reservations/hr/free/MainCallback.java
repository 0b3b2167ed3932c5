/*
 * Handles the answer of the search choice dialog on the main screen by starting one of two search
 * activities for a result.
 */
package gmin.app.reservations.hr.free;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

/**
 * Routes the search choice dialog's buttons, whose id arrives in msg.arg1: by name opens the
 * customer search, by group the service search, each for a result the activity reads back.
 */
class MainCallback implements Handler.Callback {
  final CsAppMl21Activity activity;

  MainCallback(final CsAppMl21Activity activity) {
    this.activity = activity;
  }

  @Override
  public boolean handleMessage(Message msg) {
    // Other ids, such as the dialog's cancel button, are ignored.
    switch (msg.arg1) {
    case R.id.searchbyname_btn:
      // The request code comes from a resource integer, so onActivityResult must compare against
      // the same resource to recognise this return.
      activity.startActivityForResult(new Intent(activity,
          SearchReservationActivity.class), activity.getResources().getInteger(
          R.integer.SEARCH_RESERVATIONS_ACTIVITY_ID));
      break;
    case R.id.searchbygroup_btn:
      activity.startActivityForResult(new Intent(activity,
          SearchServiceReservationActivity.class), activity.getResources().getInteger(
          R.integer.SEARCH_SERVICE_RESERVATIONS_ACTIVITY_ID));
      break;
    }
    // Always reports the message as handled, even when the id was ignored.
    return true;
  }
}
