/*
 * Posts refreshTask through refreshHandler instead of running it inline, so the footer is hidden
 * after this click returns.
 */
package gmin.app.reservations.hr.free;

import android.view.View;

/**
 * Hides the footer: the activity's refreshTask empties and hides it on the main thread.
 */
class FooterClickListener implements View.OnClickListener {
  final CsAppMl21Activity activity;

  FooterClickListener(CsAppMl21Activity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    activity.refreshHandler.post(activity.refreshTask);
  }
}
