/*
 * Forwards a tap on an appointment view to the builder's activity, which fills its footer from
 * that view. The activity must be a CsAppMl21Activity, or the cast fails.
 */
package gmin.app.reservations.hr.free;

import android.view.View;

class AppointmentClickListener implements View.OnClickListener {
    final CalendarLayoutBuilder calendarLayoutBuilder;

    AppointmentClickListener(CalendarLayoutBuilder calendarLayoutBuilder) {
        this.calendarLayoutBuilder = calendarLayoutBuilder;
    }

    @Override
    public void onClick(View v)
    {
        ((CsAppMl21Activity)calendarLayoutBuilder.activity).fillFooter(v,false);
    }

}
