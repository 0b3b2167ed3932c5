/*
 * Shows the main screen's app menu as a button dialog through ButtonDialogHelper, using the view
 * only for its context.
 */
package gmin.app.reservations.hr.free;

import android.os.Handler;
import android.view.View;

import gmin.app.reservations.hr.free.tdl.ButtonDialogHelper;

/**
 * The app menu: a dialog of app_opt_* buttons. A tap posts that button's id in arg1 to the
 * callback and closes the menu.
 */
public class OptionsMenu {

    public static void show(View view, String title, final Handler.Callback callback) {
        // A button added to app_options_menu must also be listed here to be passed to the dialog
        // helper.
        int[] ids = { R.id.app_opt_dayWeekSwitch, R.id.app_opt_monthView, R.id.app_opt_search,
                R.id.app_opt_customers, R.id.app_opt_grpmsg, R.id.app_opt_tasks,
                R.id.app_opt_save2file, R.id.app_opt_settings };
        ButtonDialogHelper.showDialog(view.getContext(), callback, R.layout.app_options_menu, ids, title, 17);
    }
}
