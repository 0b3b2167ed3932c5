/*
 * Carries one search result row's date and time, and hands them back as the search activity's
 * result when the row is tapped.
 */
package gmin.app.reservations.hr.free;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

/**
 * Returns the tapped appointment's date (0-based month) and time text to the appointments screen.
 * Both search screens use it (ServiceAppointmentClickListener only narrows the screen type).
 */
class SearchResultClickListener implements View.OnClickListener {
  final Activity activity;
  private final int year;
  private final int month;
  private final int day;
  private final String time;

  SearchResultClickListener(Activity activity, int year, int month, int day,
      String time) {
    this.activity = activity;
    this.year = year;
    this.month = month;
    this.day = day;
    this.time = time;
  }

  @Override
  public void onClick(View v) {
    Intent intent = new Intent();
    intent.putExtra("to_year", year);
    intent.putExtra("to_month", month);
    intent.putExtra("to_day", day);
    // The extras use the same keys as MonthViewActivity, so the caller reads both kinds of return
    // the same way.
    intent.putExtra("to_time", time);
    activity.setResult(Activity.RESULT_OK, intent);
    // Finishing here ends the search screen and delivers the result to the activity that started
    // it.
    activity.finish();
  }
}
