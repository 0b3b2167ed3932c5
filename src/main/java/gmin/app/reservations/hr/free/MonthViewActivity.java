/*
 * Lets the user pick a day on a CalendarView and hands it back to the caller under the same extras
 * that search results use. The three fields start at today and are overwritten just before
 * returnDay packs them: from the tapped date, or from the calendar's current date on OK. Cancel
 * returns RESULT_CANCELED with no date.
 */
package gmin.app.reservations.hr.free;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CalendarView;

import java.util.Calendar;

/**
 * Month calendar. Tapping a day (or OK for the one the calendar shows as chosen) returns it as to_year, to_month
 * (Calendar form, 0 for January), to_day and an empty to_time with RESULT_OK.
 */
public class MonthViewActivity extends Activity {

	private int year;
	private int month;
	private int day;
	
	/**
	 * Packs the current year, month and day fields into the result and closes the screen, so
	 * callers must set the fields first.
	 */
	private void returnDay() {
		
		Intent intent = new Intent();
		intent.putExtra("to_year", year);
		intent.putExtra("to_month", month);
		intent.putExtra("to_day", day);
		// CsAppMl21Activity calls equals on to_time, so it must be present.
		intent.putExtra("to_time", "");
		
		setResult(RESULT_OK, intent);
		finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.month_view_act);
		
		Calendar today = Calendar.getInstance();
		year = today.get(Calendar.YEAR);
		month = today.get(Calendar.MONTH);
		day = today.get(Calendar.DAY_OF_MONTH);
		
		((CalendarView) findViewById(R.id.month_calendar)).setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
			
			@Override
			public void onSelectedDayChange(CalendarView view, int y, int m, int d) {
				// A tap returns at once. The month arrives zero-based from the widget and is
				// passed on unchanged, so 14 March gives month 2.
				year = y;
				month = m;
				day = d;
				returnDay();
			}
		});
		
		((Button) findViewById(R.id.ok_btn)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The day the calendar shows as chosen, even when no tap reported it.
				Calendar shown = Calendar.getInstance();
				shown.setTimeInMillis(((CalendarView) findViewById(R.id.month_calendar)).getDate());
				year = shown.get(Calendar.YEAR);
				month = shown.get(Calendar.MONTH);
				day = shown.get(Calendar.DAY_OF_MONTH);
				returnDay();
			}
		});
		
		((Button) findViewById(R.id.cancel_btn)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED, new Intent());
				finish();
			}
		});
	}
}
