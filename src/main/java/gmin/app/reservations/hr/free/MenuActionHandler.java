/*
 * Dispatches a main-menu choice, carried in the message's arg1 as a view id, to its action.
 * Settings, customers and month view open for a result, while group messaging and tasks simply
 * start. Export runs in the background, search shows a choice dialog, and another choice toggles
 * between day and week views. Ids that match no case do nothing.
 */
package gmin.app.reservations.hr.free;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import gmin.app.reservations.hr.free.tdl.ButtonDialogHelper;
import gmin.app.reservations.hr.free.tdl.ToDoTasksActivity;

class MenuActionHandler implements Handler.Callback {
  final CsAppMl21Activity activity;

  MenuActionHandler(final CsAppMl21Activity activity) {
    this.activity = activity;
  }

  @Override
  public boolean handleMessage(Message msg) {
    switch (msg.arg1) {
    case R.id.app_opt_settings:
      // The request code is read from an integer resource, so the returned result can be matched
      // to this screen by that code.
      activity.startActivityForResult(new Intent(activity,
          AppConfigActivity.class), activity.getResources().getInteger(
          R.integer.APP_CONFIG_ACTIVITY_ID));
      break;
    case R.id.app_opt_customers:
      activity.startActivityForResult(new Intent(activity,
          CustomersActivity.class), activity.getResources().getInteger(
          R.integer.APP_CUSTOMERS_ACTIVITY_ID));
      break;
    case R.id.app_opt_save2file:
      // The export runs off the UI thread, and "..." becomes the progress dialog's message.
      new ExportFileTask(activity, activity.activity, "...").execute();
      break;
    case R.id.app_opt_grpmsg:
      Intent intent = new Intent(activity.activity, MassMessageActivity2.class);
      intent.setAction(Intent.ACTION_PICK);
      activity.startActivity(intent);
      break;
    case R.id.app_opt_search:
      // Choices from this dialog come back through the activity's mainCallback.
      ButtonDialogHelper.showDialog(activity.activity, activity.mainCallback,
          R.layout.app_opt_search_sel_dlg, new int[] {
          R.id.searchbyname_btn, R.id.searchbygroup_btn, R.id.dlg_cancel_btn },
          activity.activity.getString(R.string.text_search), 17);
      break;
    case R.id.app_opt_tasks:
      activity.startActivity(new Intent(activity, ToDoTasksActivity.class));
      break;
    case R.id.app_opt_dayWeekSwitch:
      // Any value other than 1 counts as week mode, so the toggle lands on 1 or 7. The hours are
      // then rebuilt to show the new span.
      if (activity.viewDays == 1) {
        activity.saveViewDays(7);
      } else {
        activity.saveViewDays(1);
      }
      activity.buildHours(activity.selectedYear, activity.selectedMonth, activity.selectedDay);
      break;
    case R.id.app_opt_monthView:
      activity
          .startActivityForResult(
              new Intent(activity, MonthViewActivity.class), activity
                  .getResources().getInteger(R.integer.MONTH_VIEW_ACTIVITY_ID));
      break;
    }
    // Returning true marks every message as handled, including unmatched ids, so the Handler's own
    // handleMessage is skipped.
    return true;
  }
}
