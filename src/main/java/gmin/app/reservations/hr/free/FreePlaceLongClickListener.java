/*
 * On a long press over a free area of a day column, opens the activity's free-place popup for that
 * view. It then reads the hours column, the slot sizes and the column's date and touch height.
 */
package gmin.app.reservations.hr.free;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import gmin.app.reservations.hr.free.shape.DayLinearLayout;

import java.util.Calendar;

class FreePlaceLongClickListener implements View.OnLongClickListener {
    final CalendarLayoutBuilder calendarLayoutBuilder;

    FreePlaceLongClickListener(CalendarLayoutBuilder calendarLayoutBuilder) {
        this.calendarLayoutBuilder = calendarLayoutBuilder;
    }

    @Override
    public boolean onLongClick(View v)
    {
        ((CsAppMl21Activity) calendarLayoutBuilder.activity).showFreePlacePopup(v);

        final LinearLayout hours = (LinearLayout) calendarLayoutBuilder.activity.findViewById(R.id.hours);


        int appointmentBtnMinHeight = calendarLayoutBuilder.context.getResources().getDimensionPixelSize(R.dimen.appointment_item_btn_minHeight);
        int calView_slot_paddingBottom = calendarLayoutBuilder.context.getResources().getDimensionPixelSize(R.dimen.calView_hour_btn_paddingBottom);

        Calendar todayCal = Calendar.getInstance();
        // getInstance starts from the current moment, so only year, month, day and hour are
        // replaced; minutes and seconds keep the current time.
        todayCal.set(Calendar.YEAR, ((DayLinearLayout)v).year);
        todayCal.set(Calendar.MONTH, ((DayLinearLayout)v).month);
        todayCal.set(Calendar.DAY_OF_MONTH, ((DayLinearLayout) v).day);
        todayCal.set(Calendar.HOUR_OF_DAY, 1);

        float yToTest = ((DayLinearLayout)v).touchY;
        for (int k=0; k<hours.getChildCount(); k++)
        {
            boolean isButton = hours.getChildAt(k) instanceof Button;
        }



        // Returning false reports the long press as not consumed.
        return false;
    }
}
