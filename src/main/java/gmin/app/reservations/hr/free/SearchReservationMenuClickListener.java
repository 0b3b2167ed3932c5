/*
 * Forwards a tap on the menu button to onCreateOptionsMenu, passing no Menu object.
 */
package gmin.app.reservations.hr.free;

import android.view.View;

/**
 * Opens the date range menu, which onCreateOptionsMenu shows itself (there is no menu key).
 */
class SearchReservationMenuClickListener implements View.OnClickListener {
  final SearchReservationActivity activity;

  SearchReservationMenuClickListener(SearchReservationActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    activity.onCreateOptionsMenu(null);
  }
}
