package gmin.app.reservations.hr.free;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import gmin.app.reservations.hr.free.backup.BackupNotifier;

import java.util.Calendar;

/**
 * Exports the shown day range under a blocking progress dialog.
 */
class ExportFileTask extends AsyncTask<Void, Void, Integer> {
  final CsAppMl21Activity owner;
  Activity context;
  String message;
  String result = "";

  public ExportFileTask(final CsAppMl21Activity owner,
      final Activity context, String txt) {
    this.owner = owner;
    this.context = context;
    this.message = txt;
  }

  /**
   * Range runs from 01:00 on the selected day to 01:00 viewDays days later. For example, day 10
   * with viewDays 7 gives the 10th to the 17th. Minutes and seconds keep the current clock values.
   */
  protected Integer exportInBackground(final Void... voids) {
    Calendar cs = Calendar.getInstance();
    cs.set(Calendar.YEAR, owner.selectedYear);
    cs.set(Calendar.MONTH, owner.selectedMonth);
    cs.set(Calendar.DAY_OF_MONTH, owner.selectedDay);
    cs.set(Calendar.HOUR_OF_DAY, 1);

    Calendar ce = Calendar.getInstance();
    ce.set(Calendar.YEAR, owner.selectedYear);
    ce.set(Calendar.MONTH, owner.selectedMonth);
    ce.set(Calendar.DAY_OF_MONTH, owner.selectedDay);
    ce.set(Calendar.HOUR_OF_DAY, 1);
    ce.add(Calendar.DAY_OF_MONTH, owner.viewDays);

    result = BackupNotifier.createBackup(owner.activity, owner.dbHelper,
        owner.dbHelper, 1L, cs, ce);
    // Always 1. The outcome travels in the result string field instead.
    return 1;
  }

  protected void showExportResult(final Integer op) {
    if (CsAppMl21Activity.progressDialog != null)
      CsAppMl21Activity.progressDialog.dismiss();
    OrientationHelper.unlockOrientation(context);

    // Shows the result string field, not the Integer passed in.
    BackupNotifier.showResult(context, true, result);
  }

  @Override
  protected Integer doInBackground(Void... params) {
    return exportInBackground(params);
  }

  @Override
  protected void onPostExecute(Integer result) {
    showExportResult(result);
  }

  @Override
  protected void onPreExecute() {
    // Closes any earlier dialog held in the shared static field before replacing it.
    if (CsAppMl21Activity.progressDialog != null)
      CsAppMl21Activity.progressDialog.dismiss();

    CsAppMl21Activity.progressDialog = new ProgressDialog(context);
    CsAppMl21Activity.progressDialog.setMessage(message);
    CsAppMl21Activity.progressDialog.setIndeterminate(true);
    CsAppMl21Activity.progressDialog.setCancelable(false);
    CsAppMl21Activity.progressDialog.show();
    // Held while the dialog is up, so a rotation does not recreate the activity under it.
    OrientationHelper.applyScreenOrientation(context);
  }
}
