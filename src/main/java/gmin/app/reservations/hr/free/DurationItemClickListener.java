/*
 * Binds one duration value to one button of the duration dialog. A tap passes the button, dialog,
 * callback and value to DurationDialog.sendDurationResult, which posts the result and closes the
 * dialog.
 */
package gmin.app.reservations.hr.free;

import android.app.Dialog;
import android.os.Handler.Callback;
import android.view.View;

class DurationItemClickListener implements View.OnClickListener {

    private final int duration;
    private final Callback callback;
    private final Dialog dialog;

    DurationItemClickListener(Dialog dialog, Callback callback, int duration) {

        this.dialog = dialog;
        this.callback = callback;
        this.duration = duration;
    }

    @Override
    public void onClick(View v) {
        DurationDialog.sendDurationResult(v, dialog, callback, duration);
    }

}
