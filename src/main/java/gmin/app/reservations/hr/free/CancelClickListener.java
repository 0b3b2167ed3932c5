/*
 * Only dismisses the dialog it was built with, so the duration callback never receives a message.
 */
package gmin.app.reservations.hr.free;

import android.app.Dialog;
import android.view.View;

/**
 * Closes the duration dialog without posting any result to the callback.
 */
class CancelClickListener implements View.OnClickListener {
    private final Dialog dialog;

    CancelClickListener(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
