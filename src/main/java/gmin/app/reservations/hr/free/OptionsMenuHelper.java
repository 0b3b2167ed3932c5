/*
 * Builds a cancelable, styled dialog holding the two range-end buttons, each labelled with the
 * date it currently stands for.
 */
package gmin.app.reservations.hr.free;

import android.app.Dialog;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

/**
 * The search screens' range menu: srch_opt_from and srch_opt_to show the two dates, and a tap
 * posts that entry's id in arg1 to the given callback.
 */
public class OptionsMenuHelper {

    public static void showOptionsMenu(View anchor, String menuName, Handler.Callback callback,
            String fromDateStr, String toDateStr) {
        final Dialog dialog = new Dialog(anchor.getContext(), R.style.custom_dialog_style);
        dialog.setContentView(R.layout.search_range_menu);
        dialog.setTitle(menuName);
        dialog.setCancelable(true);

        // Each button gets its own listener bound to this dialog, so a tap reports the button's id
        // and then closes the menu.
        Button fromBtn = (Button) dialog.findViewById(R.id.srch_opt_from);
        fromBtn.setText(fromDateStr);
        fromBtn.setOnClickListener(new RangeOptionClickListener(dialog, callback));

        Button toBtn = (Button) dialog.findViewById(R.id.srch_opt_to);
        toBtn.setText(toDateStr);
        toBtn.setOnClickListener(new RangeOptionClickListener(dialog, callback));

        // Nothing is returned here; the choice arrives later through the callback's handleMessage,
        // after this method has ended.
        dialog.show();
    }
}
