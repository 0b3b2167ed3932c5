/*
 * Builds and shows a cancelable dialog of buttons, and wires each button to post its view id to a
 * callback.
 */
package gmin.app.reservations.hr.free.tdl;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;

import gmin.app.reservations.hr.free.R;

/**
 * A dialog of buttons from the given layout. Each listed button gets the text size in sp; a tap
 * posts its id in arg1 to the callback and closes the dialog.
 */
public class ButtonDialogHelper {

    public static void showDialog(Context ctx, final Handler.Callback callback, int layout,
            int[] ids, String title, int textSize) {
        final Dialog dialog = new Dialog(ctx, R.style.custom_dialog_style);
        dialog.setContentView(layout);
        dialog.setTitle(title);
        dialog.setCancelable(true);

        for (int id : ids) {
            // Each id must name a Button in the layout, because the cast and setTextSize depend on
            // it.
            Button btn = (Button) dialog.findViewById(id);
            btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Message msg = new Message();
                    msg.arg1 = v.getId();
                    // The message is queued on a Handler bound to the current thread's looper, so
                    // the callback runs after this click returns; obj stays null.
                    new Handler(callback).sendMessage(msg);
                    // The message already holds the id, so the dialog can close before the
                    // callback runs.
                    dialog.dismiss();
                }
            });
        }

        dialog.show();
    }
}
