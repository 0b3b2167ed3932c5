/*
 * Forwards a click on a reminder option button to ReminderDialogs.onReminderOptionClicked, along
 * with the dialog to close and the callback to notify.
 */
package gmin.app.reservations.hr.free;

import android.app.Dialog;
import android.os.Handler;
import android.view.View;

class ReminderOptionClickListener implements View.OnClickListener {
        private final Dialog dialog;
        private final Handler.Callback callback;

        ReminderOptionClickListener(final Dialog d, final Handler.Callback cb) {
            dialog = d;
            callback = cb;
        }
        
        @Override
        public void onClick(View view) {
            ReminderDialogs.onReminderOptionClicked(view, dialog, callback);
        }
    }
