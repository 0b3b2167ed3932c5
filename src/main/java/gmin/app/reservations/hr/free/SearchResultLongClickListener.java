/*
 * A long-press handler for search result rows that takes no action of its own and leaves the event
 * unconsumed.
 */
package gmin.app.reservations.hr.free;

import android.app.Activity;
import android.view.View;

class SearchResultLongClickListener implements View.OnLongClickListener {
  final Activity activity;

  SearchResultLongClickListener(Activity activity) {
    this.activity = activity;
  }

  @Override
  public boolean onLongClick(View v) {
    // Not consumed, so lifting the finger still counts as a tap on the row.
    return false;
  }
}
