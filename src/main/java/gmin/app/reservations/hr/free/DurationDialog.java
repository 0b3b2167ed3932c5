/*
 * Shows a dialog of preset duration buttons and reports the chosen one through a Handler callback.
 * showDurationDialog reads parallel label and value arrays. It sets the title and whether the
 * first button is visible from the mode. It then gives each button a DurationItemClickListener
 * carrying that button's value. A tap calls sendDurationResult, which posts a Message and
 * dismisses the dialog. fitTitleSize enlarges the title on large screens.
 */
package gmin.app.reservations.hr.free;

import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class DurationDialog {

    /**
     * Mode codes are compared by value in showDurationDialog. Any other value keeps the
     * placeholder title and leaves btn_normd with the visibility set in the layout.
     */
    public static int MODE_DURATION = 1;
    public static int MODE_REMIND = 2;

    public static void fitTitleSize(Dialog d) {
        // Large and extra-large screens get a 29sp title; other sizes keep the default size.
        if ((d.getContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            ((TextView)d.findViewById(android.R.id.title)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 29);
        } else if ((d.getContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
            ((TextView)d.findViewById(android.R.id.title)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 29);
        } else if ((d.getContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) != Configuration.SCREENLAYOUT_SIZE_NORMAL) {
            int screenLayout = d.getContext().getResources().getConfiguration().screenLayout;
        }
    }


    public static void showDurationDialog(View view, int dialogMode, Callback allCallbacks)
    {
        String[] durationStr = view.getContext().getResources().getStringArray(R.array.res_duration_array);
        int[] durationRes = view.getContext().getResources().getIntArray(R.array.RESERV_DURATIONS);



        final Dialog dialog = new Dialog(view.getContext(),R.style.custom_dialog_style);
        dialog.setContentView(R.layout.reserv_dur_select_dialog);
        // Placeholder title, replaced below for either known mode.
        dialog.setTitle("?");

        fitTitleSize(dialog);

        dialog.setCancelable(true);



        // Only reminder mode shows the first button. In duration mode it is hidden, but the loop
        // below still gives it a label and a listener.
        if (dialogMode == MODE_REMIND)
        {
            dialog.setTitle(view.getContext().getString(R.string.text_Remind));
            ((Button) dialog.findViewById(R.id.btn_normd)).setVisibility(View.VISIBLE);
        }
        else if (dialogMode == MODE_DURATION)
        {
            dialog.setTitle(view.getContext().getString(R.string.text_reserv_duration));
            ((Button) dialog.findViewById(R.id.btn_normd)).setVisibility(View.GONE);
        }


        dialog.show();

        // Position k in the label array maps to a fixed button: 0 to btn_normd, and 1 to 11 to the
        // buttons with ids from 5m to 480m. So the label array must have at most twelve entries,
        // and the value array must be at least as long.
        for (int k=0; k<durationStr.length; k++)
        {
            Button itemVal = null;
            switch (k)
            {
                case 0: itemVal = (Button) dialog.findViewById(R.id.btn_normd); break;
                case 1: itemVal = (Button) dialog.findViewById(R.id.rsv_dur_sel_item_5m); break;
                case 2: itemVal = (Button) dialog.findViewById(R.id.rsv_dur_sel_item_10m); break;
                case 3: itemVal = (Button) dialog.findViewById(R.id.rsv_dur_sel_item_15m); break;
                case 4: itemVal = (Button) dialog.findViewById(R.id.rsv_dur_sel_item_30m); break;
                case 5: itemVal = (Button) dialog.findViewById(R.id.rsv_dur_sel_item_45m); break;
                case 6: itemVal = (Button) dialog.findViewById(R.id.rsv_dur_sel_item_60m); break;
                case 7: itemVal = (Button) dialog.findViewById(R.id.rsv_dur_sel_item_90m); break;
                case 8: itemVal = (Button) dialog.findViewById(R.id.rsv_dur_sel_item_120m); break;
                case 9: itemVal = (Button) dialog.findViewById(R.id.rsv_dur_sel_item_180m); break;
                case 10: itemVal = (Button) dialog.findViewById(R.id.rsv_dur_sel_item_240m); break;
                case 11: itemVal = (Button) dialog.findViewById(R.id.rsv_dur_sel_item_480m); break;
            }

            // The value is captured per button, so each listener reports its own duration.
            int durationVal = durationRes[k];
            itemVal.setText(durationStr[k]);
            itemVal.setOnClickListener(new DurationItemClickListener(dialog, allCallbacks, durationVal));
        }

        // cancel

        ((Button) dialog.findViewById(R.id.reserv_dur_sel_dialog_cancel_btn)).setOnClickListener(new CancelClickListener(dialog));
    }

    public static boolean sendDurationResult(View view, Dialog dialog, Callback allCallbacks, int mRes) {

        Handler resultH;
        // A Handler built from the callback uses the calling thread's looper. The message reaches
        // handleMessage later, with arg1 holding the duration value and obj holding the pressed
        // button's label.
        resultH = new Handler(allCallbacks);
        Message msg = new Message();
        msg.arg1 = mRes; // duration
        msg.obj = ((Button)view).getText().toString(); // duration in String

        resultH.sendMessage(msg);
        // The dialog closes right after the post; the result still reaches the callback. The
        // method always returns true.
        dialog.dismiss();
        return true;
    }

}
