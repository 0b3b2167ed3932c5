package gmin.app.reservations.hr.free;

import android.app.Dialog;
import android.view.View;

/**
 * Closes the dialog without passing the tapped view to the activity.
 */
class DismissPopupListener2 implements View.OnClickListener {
  final CsAppMl21Activity activity;
  private final Dialog dialog;

  DismissPopupListener2(CsAppMl21Activity activity, final Dialog dialog) {
    this.activity = activity;
    this.dialog = dialog;
  }

  @Override
  public void onClick(View v) {
    dialog.dismiss();
  }
}
