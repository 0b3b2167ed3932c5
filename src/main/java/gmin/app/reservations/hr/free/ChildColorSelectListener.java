/*
 * Marks one button in a layout as selected: every child's text goes white, the clicked one goes
 * yellow, and the footer is filled for it.
 */
package gmin.app.reservations.hr.free;

import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

class ChildColorSelectListener implements View.OnClickListener {
  final CsAppMl21Activity activity;
  private final LinearLayout layout;

  ChildColorSelectListener(final CsAppMl21Activity activity, LinearLayout layout) {
    this.activity = activity;
    this.layout = layout;
  }

  @Override
  public void onClick(View v) {
    // Each child is cast to AppointmentButton, so the layout must hold only those.
    for (int i = 0; i < layout.getChildCount(); i++) {
      ((AppointmentButton) layout.getChildAt(i))
          .setTextColor(Color.WHITE);
    }
    ((AppointmentButton) v).setTextColor(Color.YELLOW);

    activity.fillFooter(v, true);
  }
}
