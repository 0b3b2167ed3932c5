/*
 * Forwards a tap on the Search button to the screen's onSearchClick, along with the tapped view.
 */
package gmin.app.reservations.hr.free;

import android.view.View;

class SearchReservationSearchClickListener implements View.OnClickListener {
  final SearchReservationActivity activity;

  SearchReservationSearchClickListener(SearchReservationActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    activity.onSearchClick(v);
  }
}
