/*
 * On the first touch of a day column, stores the touch height on the column and asks the calendar
 * builder to select the hour at that height.
 */
package gmin.app.reservations.hr.free;

import android.view.MotionEvent;
import android.view.View;

import gmin.app.reservations.hr.free.shape.DayLinearLayout;

class DayTouchListener implements View.OnTouchListener {
    final CalendarLayoutBuilder calendarLayoutBuilder;

    DayTouchListener(CalendarLayoutBuilder calendarLayoutBuilder) {
        this.calendarLayoutBuilder = calendarLayoutBuilder;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
            ((DayLinearLayout)v).touchY = event.getY();
            calendarLayoutBuilder.selectHour((DayLinearLayout) v, event.getY());
        }

        // Returning false leaves the event unconsumed, so the view's own click and long-press
        // handling still run.
        return false;
    }
}
