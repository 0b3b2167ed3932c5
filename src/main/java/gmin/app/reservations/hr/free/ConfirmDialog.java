/*
 * Builds a cancellable dialog from confirm_dialog in the custom style, sets its text and wires two
 * buttons. show returns at once, and the answer arrives later through the callback.
 */
package gmin.app.reservations.hr.free;

import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * Asks to confirm: shows the text with OK and cancel. Only OK posts arg1 = R.id.ok_btn to the
 * callback; both close the dialog.
 */
public class ConfirmDialog {

    public static void show(View view, String text, final Handler.Callback callback) {
        final Dialog dialog = new Dialog(view.getContext(), R.style.custom_dialog_style);
        dialog.setContentView(R.layout.confirm_dialog);
        dialog.setCancelable(true);

        ((TextView) dialog.findViewById(R.id.confirm_text)).setText(text);

        ((Button) dialog.findViewById(R.id.ok_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message msg = new Message();
                msg.arg1 = R.id.ok_btn;
                // The new Handler is bound to the clicking thread's looper and hands the message
                // to callback. Cancel and the back key send nothing, so callers act only when arg1
                // equals R.id.ok_btn.
                new Handler(callback).sendMessage(msg);
                dialog.dismiss();
            }
        });

        ((Button) dialog.findViewById(R.id.cancel_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }
}
