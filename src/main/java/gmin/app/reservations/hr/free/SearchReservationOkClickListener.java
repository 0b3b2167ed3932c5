/*
 * Forwards a tap on the OK button to the search screen's onOkClick, along with the tapped view.
 */
package gmin.app.reservations.hr.free;

import android.view.View;

class SearchReservationOkClickListener implements View.OnClickListener {
  final SearchReservationActivity activity;

  SearchReservationOkClickListener(SearchReservationActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    activity.onOkClick(v);
  }
}
