/*
 * On a long press of an appointment view, opens the activity's appointment popup menu. It returns
 * true, so the long press is consumed and no click follows it.
 */
package gmin.app.reservations.hr.free;

import android.view.View;

class AppointmentLongClickListener implements View.OnLongClickListener {
    final CalendarLayoutBuilder calendarLayoutBuilder;

    AppointmentLongClickListener(CalendarLayoutBuilder calendarLayoutBuilder) {
        this.calendarLayoutBuilder = calendarLayoutBuilder;
    }

    @Override
    public boolean onLongClick(View v)
    {
        ((CsAppMl21Activity) calendarLayoutBuilder.activity).showAppointmentSimpleMenuPopup(v);
        return true;
    }
}
