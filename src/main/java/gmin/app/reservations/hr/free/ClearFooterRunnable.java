/*
 * Empties the footer's button text, customer name and note, then hides the footer container. It
 * touches views, so it must run on the UI thread.
 */
package gmin.app.reservations.hr.free;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

class ClearFooterRunnable implements Runnable {
  final CsAppMl21Activity activity;

  ClearFooterRunnable(final CsAppMl21Activity activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
    Button fb = (Button) activity.findViewById(R.id.fotter_btn);
    fb.setText("");
    TextView nameTextView = (TextView) activity.findViewById(R.id.fotter_cu_name);
    nameTextView.setText("");
    TextView noteTextView = (TextView) activity.findViewById(R.id.fotter_text);
    noteTextView.setText("");
    LinearLayout c = (LinearLayout) activity.findViewById(R.id.listview_footerA);
    // GONE also frees the footer's layout space, unlike INVISIBLE.
    c.setVisibility(View.GONE);
  }
}
