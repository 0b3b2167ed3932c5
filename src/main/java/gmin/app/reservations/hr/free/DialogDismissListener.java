/*
 * Click listener that closes the Dialog passed to its constructor, whichever view was clicked;
 * ReminderDialogs attaches it to the cancel button.
 */
package gmin.app.reservations.hr.free;

import android.app.Dialog;
import android.view.View;

class DialogDismissListener implements View.OnClickListener {
    private final Dialog dialog;
    
    DialogDismissListener(final Dialog d) {
        dialog = d;
    }
        
    @Override
    public void onClick(View arg0) {
        dialog.dismiss();
    }
        
}
