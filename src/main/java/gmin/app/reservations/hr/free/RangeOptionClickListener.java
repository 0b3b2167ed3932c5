/*
 * A menu entry listener that reports which entry was tapped, then lets the base class close the
 * dialog.
 */
package gmin.app.reservations.hr.free;

import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.view.View;

/**
 * Posts the tapped range menu entry's id in arg1 to the callback, then closes the menu as
 * DialogDismissListener does.
 */
class RangeOptionClickListener extends DialogDismissListener {
    private final Handler.Callback callback;

    RangeOptionClickListener(final Dialog d, final Handler.Callback cb) {
        super(d);
        callback = cb;
    }

    @Override
    public void onClick(View view) {
        Message msg = new Message();
        msg.arg1 = view.getId();
        // The message is queued rather than handled at once, so the callback runs only after this
        // click, including the menu's closing, has finished.
        new Handler(callback).sendMessage(msg);
        super.onClick(view);
    }
}
