package gmin.app.reservations.hr.free;

import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

/**
 * The app menu: a dialog of app_opt_* buttons. A tap posts that button's id in arg1 to the
 * callback and closes the menu.
 */
public class OptionsMenu {

    public static void show(View view, String title, final Handler.Callback callback) {
        final Dialog dialog = new Dialog(view.getContext(), R.style.custom_dialog_style);
        dialog.setContentView(R.layout.app_options_menu);
        dialog.setTitle(title);
        dialog.setCancelable(true);

        int[] ids = { R.id.app_opt_dayWeekSwitch, R.id.app_opt_monthView, R.id.app_opt_search,
                R.id.app_opt_customers, R.id.app_opt_grpmsg, R.id.app_opt_tasks,
                R.id.app_opt_save2file, R.id.app_opt_settings };

        for (int id : ids) {
            ((Button) dialog.findViewById(id)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Message msg = new Message();
                    msg.arg1 = v.getId();
                    new Handler(callback).sendMessage(msg);
                    dialog.dismiss();
                }
            });
        }

        dialog.show();
    }
}
